/*
 * Stand-in for the JPush SDK's receiver base class: a plain broadcast receiver.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;

public abstract class PushReceiver extends BroadcastReceiver {
}
