/*
 * Declares ReconnectionThread, a Thread subclass with no fields or methods.
 */
package com.bravinix.app.backGroundService.androidpn.client;

public class ReconnectionThread extends Thread {
}
