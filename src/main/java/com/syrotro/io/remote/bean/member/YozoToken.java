package com.syrotro.io.remote.bean.member;

/**
 * The access token the account server gives after sign-in.
 */
public class YozoToken {
}
