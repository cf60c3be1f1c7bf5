/*
 * Static holder for one shared SocketIOConnection. getInstance returns whatever setInstance stored
 * last, or null before any call.
 */
package com.velrivex.socketiochat;

/**
 * 存放当前app初始化的聊天IM实例, 以便自由取用.
 */
public class SocketIOInstance {
    private static SocketIOConnection sioConnInstance;

    /**
     * 取IM实例
     */
    public static SocketIOConnection getInstance() {
        return sioConnInstance;
    }

    /**
     * 置IM实例
     */
    public static void setInstance(SocketIOConnection conn) {
        sioConnInstance = conn;
    }
}
