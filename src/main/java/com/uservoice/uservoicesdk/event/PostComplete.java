package com.uservoice.uservoicesdk.event;

/** Posted on the EventBus when an idea has been posted to the forum. */
public class PostComplete {
}
