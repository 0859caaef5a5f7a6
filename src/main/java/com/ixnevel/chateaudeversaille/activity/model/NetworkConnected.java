package com.ixnevel.chateaudeversaille.activity.model;

/**
 * Event signalling that the network is connected.
 */
public class NetworkConnected {
}
