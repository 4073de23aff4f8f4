/*
 * Base for model elements that keep the Document2 they were created with; its updateArea does
 * nothing.
 */
package emo.simpletext.model;

import doc.model.api.AreaDirector;
import doc.model.api.Document2;

public abstract class AbstractModelElement implements AreaDirector {

	protected Document2 document;
	
	protected AbstractModelElement(Document2 document) {
	 this.document = document;
	 
	}
	
	@Override
	public void updateArea(long start, long end) {
	}

}
