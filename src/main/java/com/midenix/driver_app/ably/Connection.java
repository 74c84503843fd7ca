/*
 * Connects the app to one realtime channel through the Ably client. init builds the client and
 * channel from the shipped ably.* settings, then forwards attach and failure state changes and
 * every message to the given AblyCallback. An AblyException thrown while building them also goes
 * to callback.onError instead of escaping. unSubscribe removes the message listeners and closes
 * the client. Because the instance is shared, a later init replaces both fields with new objects.
 */
package com.midenix.driver_app.ably;

import com.midenix.driver_app.ably.interfaces.AblyCallback;
import com.midenix.driver_app.api.ApiConnector;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.ChannelState;
import io.ably.lib.realtime.ChannelStateListener;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.Message;

/**
 * The live order updates: subscribes to the orders channel of the realtime service named by
 * the ably.* settings and hands its attach, messages and errors to the callback
 */
public class Connection {

    /**
     * Created on the first getInstance call and kept for the process, so its client and channel
     * outlive any one screen.
     */
    private static Connection instance;
    /**
     * Stays null until init sets it; unSubscribe checks for null so it can run before init or
     * after init failed part-way.
     */
    private AblyRealtime ablyRealtime;
    private Channel channel;

    public static Connection getInstance() {
        if (instance == null) {
            instance = new Connection();
        }
        return instance;
    }

    public void init(final AblyCallback callback) {
        try {
            ClientOptions options = new ClientOptions(ApiConnector.getSetting("ably.key"));
            options.realtimeHost = ApiConnector.getSetting("ably.host");
            options.restHost = options.realtimeHost;
            // The single ably.port value fills both port and tlsPort, so the same port is used
            // whether TLS is on or off. A missing or non-numeric value throws
            // NumberFormatException, which is not caught here.
            options.port = options.tlsPort = Integer.parseInt(ApiConnector.getSetting("ably.port"));
            // TLS stays on unless the setting is exactly false, so a missing setting also means
            // TLS.
            options.tls = !"false".equals(ApiConnector.getSetting("ably.tls"));
            options.useBinaryProtocol = false;
            ablyRealtime = new AblyRealtime(options);
            channel = ablyRealtime.channels.get(ApiConnector.getSetting("ably.channel"));
            // Only the attached and failed states reach the callback; other transitions are
            // ignored. A failure's ErrorInfo is wrapped in an AblyException, so onError receives
            // the same type on both paths.
            channel.on(new ChannelStateListener() {
                @Override
                public void onChannelStateChanged(ChannelStateChange stateChange) {
                    if (stateChange.current == ChannelState.attached) {
                        callback.onAttach(stateChange);
                    } else if (stateChange.current == ChannelState.failed) {
                        callback.onError(AblyException.fromErrorInfo(stateChange.reason));
                    }
                }
            });
            // Subscribing with no event name delivers every message on the channel, whatever its
            // name.
            channel.subscribe(new Channel.MessageListener() {
                @Override
                public void onMessage(Message message) {
                    callback.onMessageReceived(message);
                }
            });
        } catch (AblyException e) {
            callback.onError(e);
        }
    }

    public void unSubscribe() {
        if (channel != null) {
            channel.unsubscribe();
        }
        if (ablyRealtime != null) {
            ablyRealtime.close();
        }
    }
}
