package com.syrotro.io.remote.bean.member;

/**
 * A field of the signed-in member's details, such as the score (the answer of the member query).
 */
public class UserScoreItem {
}
