/*
 * Stand-in for videocache's FileNameGenerator (not served by Maven Central): names the cache
 * file of a URL.
 */
package com.danikula.videocache.file;

public interface FileNameGenerator {
	String generate(String url);
}
