/*
 * Holds unread totals: one message count plus nested comment and message counts.
 */
package net.garletor.garletor.model;

public class CheckModel {

	public int unread_message_num;

	public UnreadCount unread_count;

	public static class UnreadCount {
		public int comment;
		public int message;
	}

}
