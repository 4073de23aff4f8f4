package emo.commonkit.spell.wintertree.ssce;

/**
 * Holds no state; only a public no-argument constructor is defined.
 */
public class TokenizerPlaceholder
{
    
    /**
     * Constructor for the TokenizerPlaceholder object
     */
    public TokenizerPlaceholder()
    {}
}
