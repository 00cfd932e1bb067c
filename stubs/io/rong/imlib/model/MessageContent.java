/* Stand-in for the Rong IM SDK (small in-process replacement): base of message contents; each subclass carries a @MessageTag. */
package io.rong.imlib.model;

public abstract class MessageContent {
}
