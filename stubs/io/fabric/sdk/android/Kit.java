/*
 * Stand-in for the Fabric SDK's kit type: something that the crash reporter's set-up takes.
 */
package io.fabric.sdk.android;

/**
 * An empty concrete class, unlike Fabric's abstract Kit.
 */
public class Kit {
}
