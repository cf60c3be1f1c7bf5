/*
 * Stand-in for Tencent's AV SDK: two-member call invitations between the IM users of this process
 * (TIMManager stand-in's logged-in user, once init() has run). An invitation reaches the invitee's
 * Delegate; accepting or refusing reaches the inviter's. A user not reachable gets result 1.
 * Answers arrive on the main thread.
 */
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMManager;

import java.util.HashMap;
import java.util.Map;

public class AVInvitation {
	/** The av module type an invitation carries: audio. */
	public static final int AV_MODULE_AUDIO = 2;

	public static abstract class Delegate {
		protected void onInvitationAccepted() {
		}

		protected void onInvitationCanceled(String sender) {
		}

		protected void onInvitationReceived(String sender, long rid, int avModuleType) {
		}

		protected void onInvitationRefused() {
		}
	}

	public static abstract class InviteCompleteCallback {
		protected void onComplete(int result) {
		}
	}

	public static abstract class AcceptCompleteCallback {
		protected void onComplete(int result) {
		}
	}

	public static abstract class RefuseCompleteCallback {
		protected void onComplete(int result) {
		}
	}

	/** IM user → its invitation manager */
	private static final Map<String, AVInvitation> sOnline = new HashMap<String, AVInvitation>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mUser;
	private Delegate mDelegate;

	public boolean init() {
		mUser = TIMManager.getInstance().getLoginUser();
		if (mUser == null) {
			return false;
		}
		synchronized (sOnline) {
			sOnline.put(mUser, this);
		}
		return true;
	}

	public boolean uninit() {
		synchronized (sOnline) {
			if (mUser != null && sOnline.get(mUser) == this) {
				sOnline.remove(mUser);
			}
		}
		return true;
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	private static AVInvitation peer(String user) {
		synchronized (sOnline) {
			return user == null ? null : sOnline.get(user);
		}
	}

	public int invite(String userId, final long roomId, final InviteCompleteCallback callback) {
		final AVInvitation peer = peer(userId);
		final String from = mUser;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (peer != null && peer.mDelegate != null) {
					peer.mDelegate.onInvitationReceived(from, roomId, AV_MODULE_AUDIO);
				}
				callback.onComplete(peer == null ? 1 : 0);
			}
		});
		return 0;
	}

	public int accept(String inviter, final AcceptCompleteCallback callback) {
		final AVInvitation peer = peer(inviter);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (peer != null && peer.mDelegate != null) {
					peer.mDelegate.onInvitationAccepted();
				}
				callback.onComplete(peer == null ? 1 : 0);
			}
		});
		return 0;
	}

	public int refuse(String inviter, final RefuseCompleteCallback callback) {
		final AVInvitation peer = peer(inviter);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (peer != null && peer.mDelegate != null) {
					peer.mDelegate.onInvitationRefused();
				}
				callback.onComplete(peer == null ? 1 : 0);
			}
		});
		return 0;
	}
}
