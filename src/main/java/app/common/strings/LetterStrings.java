/*
 * Caches the localized texts for letter and page add-ons as constants, each looked up once through
 * MainApp.getResourceString when the interface is first initialized and then fixed for the run.
 * Fields are grouped by resource key prefix: a heading key such as a0000_AT_ClosingText comes
 * first, followed by its options under a prefix such as a0000_AT_C_. If any lookup throws,
 * initialization fails, so the first access raises ExceptionInInitializerError and later accesses
 * raise NoClassDefFoundError.
 */
package app.common.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * Implementing this interface does not initialize it, because it declares no default methods; only
 * reading one of its fields does.
 */
public interface LetterStrings {
    // 信函附加段落相关文本
    String attentionText = MainApp.getResourceString(R.string.a0000_AT_AttentionText);
    String attentionAltText = MainApp.getResourceString(R.string.a0000_AT_AL_AttentionText);
    String attentionAttnText = MainApp.getResourceString(R.string.a0000_AT_AL_ATTNText);

    /**
     * Closing group: closingText is the heading, and the thirteen fields after it read a0000_AT_C_
     * keys.
     */
    String closingText = MainApp.getResourceString(R.string.a0000_AT_ClosingText);
    String bestRegardsText = MainApp.getResourceString(R.string.a0000_AT_C_BestRegardsText);
    String wishesText = MainApp.getResourceString(R.string.a0000_AT_C_WishesText);
    String cordiallyText = MainApp.getResourceString(R.string.a0000_AT_C_CordiallyText);
    String loveText = MainApp.getResourceString(R.string.a0000_AT_C_LoveText);
    String regardsText = MainApp.getResourceString(R.string.a0000_AT_C_RegardsText);
    /**
     * yoursRText and yoursSText read the RYoursText and SYoursText keys, with the letter placed
     * after Yours in the field name.
     */
    String yoursRText = MainApp.getResourceString(R.string.a0000_AT_C_RYoursText);
    String respectfullyText = MainApp.getResourceString(R.string.a0000_AT_C_RespectfullyText);
    String yoursSText = MainApp.getResourceString(R.string.a0000_AT_C_SYoursText);
    String sincerelyText = MainApp.getResourceString(R.string.a0000_AT_C_SincerelyText);
    String careText = MainApp.getResourceString(R.string.a0000_AT_C_CareText);
    String thankText = MainApp.getResourceString(R.string.a0000_AT_C_ThankText);
    String thanksText = MainApp.getResourceString(R.string.a0000_AT_C_ThanksText);
    String yoursText = MainApp.getResourceString(R.string.a0000_AT_C_YoursText);

    /**
     * Header and footer group: the eleven fields after headerText read a0000_AT_HF_ keys. A type
     * implementing both this interface and HeaderFooterStrings cannot use headerText by simple
     * name, because the inherited field is ambiguous.
     */
    String headerText = MainApp.getResourceString(R.string.a0000_AT_HeaderText);
    String pageNumberText = MainApp.getResourceString(R.string.a0000_AT_HF_PageText);
    String authorText = MainApp.getResourceString(R.string.a0000_AT_HF_AuthorText);
    /**
     * Reads the HF key; confidentialMailText below reads the M key, so the two are separate
     * resources.
     */
    String confidentialText = MainApp.getResourceString(R.string.a0000_AT_HF_ConfidText);
    String createdByText = MainApp.getResourceString(R.string.a0000_AT_HF_CreatedByText);
    String createdOnText = MainApp.getResourceString(R.string.a0000_AT_HF_CreatedOnText);
    String sheetNameText = MainApp.getResourceString(R.string.a0000_AT_HF_SheetNameText);
    String fileNameText = MainApp.getResourceString(R.string.a0000_AT_HF_FilenameText);
    String fileAndPageText = MainApp.getResourceString(R.string.a0000_AT_HF_FAndPText);
    String lastPageText = MainApp.getResourceString(R.string.a0000_AT_HF_LastPText);
    String lastSheetText = MainApp.getResourceString(R.string.a0000_AT_HF_LastSText);
    String pageXofYText = MainApp.getResourceString(R.string.a0000_AT_HF_PageXYText);

    /**
     * Mailing group: mailingText is the heading, followed by eight a0000_AT_M_ options.
     */
    String mailingText = MainApp.getResourceString(R.string.a0000_AT_MailingText);
    String certifiedText = MainApp.getResourceString(R.string.a0000_AT_M_CertifiedText);
    String confidentialMailText = MainApp.getResourceString(R.string.a0000_AT_M_ConfidentialText);
    String personalText = MainApp.getResourceString(R.string.a0000_AT_M_PersonalText);
    String registeredText = MainApp.getResourceString(R.string.a0000_AT_M_RegisteredText);
    String specialText = MainApp.getResourceString(R.string.a0000_AT_M_SpecialText);
    String airmailText = MainApp.getResourceString(R.string.a0000_AT_M_AirmailText);
    String facsimileText = MainApp.getResourceString(R.string.a0000_AT_M_FacsimileText);
    String overnightText = MainApp.getResourceString(R.string.a0000_AT_M_OvernightText);

    String normalText = MainApp.getResourceString(R.string.a0000_AT_NormalText);
    // 相关段落
    String referenceInitialsText = MainApp.getResourceString(R.string.a0000_AT_RInitialsText);
    String referenceLineText = MainApp.getResourceString(R.string.a0000_AT_RLineText);
    String replyReferenceText = MainApp.getResourceString(R.string.a0000_AT_RL_ReplyText);
    String reReferenceText = MainApp.getResourceString(R.string.a0000_AT_RL_REText);
    String referenceLabelText = MainApp.getResourceString(R.string.a0000_AT_RL_ReferenceText);
    // 称谓位置
    String salutationText = MainApp.getResourceString(R.string.a0000_AT_SalutationText);
    String salutationMomText = MainApp.getResourceString(R.string.a0000_AT_S_MomText);
    String salutationSirText = MainApp.getResourceString(R.string.a0000_AT_S_SirText);
    String salutationLadiesText = MainApp.getResourceString(R.string.a0000_AT_S_LadiesText);
    String salutationWhomText = MainApp.getResourceString(R.string.a0000_AT_S_WhomText);
    
    /**
     * These three read top-level keys that sit outside any option group.
     */
    String signatureText = MainApp.getResourceString(R.string.a0000_AT_SignatureText);
    String companyText = MainApp.getResourceString(R.string.a0000_AT_CompanyText);
    String subjectText = MainApp.getResourceString(R.string.a0000_AT_SubjectText);
    
    /**
     * Reads an a0000_AT_S_ key, so it belongs with the salutation options despite its position
     * after subjectText.
     */
    String salutationSubjectText = MainApp.getResourceString(R.string.a0000_AT_S_SubjectText);
}
