/*
 * Stand-in for the Fabric SDK's kit type, under its shrunk name: something that the crash
 * reporter's set-up takes.
 */
package io.fabric.sdk.android;

public class h {
}
