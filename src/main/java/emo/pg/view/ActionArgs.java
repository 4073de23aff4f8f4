/*
 * Stores the variable arguments last passed to setArgs, ignoring the action code.
 */
package emo.pg.view;

public class ActionArgs {

    private Object[] args;

    public ActionArgs(PresentationView presentationView){
    }

    public void setArgs(int action, Object ... args){
        this.args = args;
    }
}
