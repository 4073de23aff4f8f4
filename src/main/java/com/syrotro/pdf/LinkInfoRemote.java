/*
 * A link carrying a file spec, a page number and a new-window flag; visitors go to visitRemote.
 * The constructor takes them in the order fileSpec, pageNumber, newWindow.
 */
package com.syrotro.pdf;

public class LinkInfoRemote extends LinkInfo {
     final public String fileSpec;
     final public boolean newWindow;
     final public int pageNumber;

     public LinkInfoRemote(float l, float t, float r, float b,
               String fileSpec, int pageNumber, boolean newWindow) {
          super(l, t, r, b);
          this.fileSpec = fileSpec;
          this.pageNumber = pageNumber;
          this.newWindow = newWindow;
     }

     @Override
     public void acceptVisitor(LinkInfoVisitor visitor) {
          visitor.visitRemote(this);
     }
}
