/*
 * Callback contract for an Ably realtime channel, covering attach state changes, received messages
 * and errors.
 */
package com.midenix.driver_app.ably.interfaces;

import io.ably.lib.realtime.ChannelStateListener;
import io.ably.lib.types.Message;

public interface AblyCallback {

    void onAttach(ChannelStateListener.ChannelStateChange stateChange);
    void onMessageReceived(Message message);
    void onError(Exception exc);
}
