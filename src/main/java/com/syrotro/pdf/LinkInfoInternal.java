/*
 * A link carrying a page number; acceptVisitor routes the visitor to visitInternal.
 */
package com.syrotro.pdf;

public class LinkInfoInternal extends LinkInfo {
     final public int pageNumber;

     public LinkInfoInternal(float l, float t, float r, float b, int pageNumber) {
          super(l, t, r, b);
          this.pageNumber = pageNumber;
     }

     @Override
     public void acceptVisitor(LinkInfoVisitor visitor) {
          visitor.visitInternal(this);
     }
}
