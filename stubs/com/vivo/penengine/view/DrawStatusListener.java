package com.vivo.penengine.view;

import com.vivo.penengine.entity.PenInternal;
import com.vivo.penengine.entity.StepTypeInternal;

/**
 * Stand-in for the phone maker's pen engine canvas listener: a drawing loaded, the pen changed, a drawing saved, a step (new, undo,
 * redo, clear).
 */
public interface DrawStatusListener {

    void onPathLoaded(boolean success);

    void onPenChange(PenInternal.PenType penType);

    void onSave(boolean success, String path);

    void onStepChanged(StepTypeInternal stepType);
}
