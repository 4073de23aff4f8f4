package emo.wp.control;

/** The data of a mail merge to envelopes: WPActionBase.barMergeToEnvelop takes one (an empty action); nothing calls any member of it. */
public class EnvelopeData {
}
