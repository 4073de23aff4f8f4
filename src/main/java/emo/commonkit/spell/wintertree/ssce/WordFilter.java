/*
 * Declares a one-method test that accepts or rejects a word.
 */
package emo.commonkit.spell.wintertree.ssce;

interface WordFilter
{
    boolean accept(String word);
}
