/*
 * A link carrying a url string; visitors are routed to visitExternal.
 */
package com.syrotro.pdf;

public class LinkInfoExternal extends LinkInfo {
     public final String url;

     public LinkInfoExternal(float l, float t, float r, float b, String url) {
          super(l, t, r, b);
          this.url = url;
     }

     @Override
     public void acceptVisitor(LinkInfoVisitor visitor) {
          visitor.visitExternal(this);
     }
}
