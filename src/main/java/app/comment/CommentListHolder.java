/*
 * Holder class with no fields and only a no-argument constructor.
 */
package app.comment;

import java.util.ArrayList;

public class CommentListHolder {

	public CommentListHolder() {
		new ArrayList<>();
	}
}
