// Stand-in for the RongCloud chat SDK: a chat group (the app only holds the type).
package io.rong.imlib.model;

public class Group {
}
