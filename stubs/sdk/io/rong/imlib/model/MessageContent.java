// Stand-in for the RongCloud chat SDK: what a chat message carries.
package io.rong.imlib.model;

public abstract class MessageContent {
}
