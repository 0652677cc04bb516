/*
 * Stand-in for the easemob chat SDK (see EMChatManager): the content of a message.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
