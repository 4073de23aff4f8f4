/*
 * Mutable pair of a long offset and an int index, both set by the constructor.
 */
package app.comment;

public class CommentAnchor {
	public long offset = -1;
	public int index = -1;
	
	public CommentAnchor(long offset, int index) {
		super();
		this.offset = offset;
		this.index = index;
	}
}
