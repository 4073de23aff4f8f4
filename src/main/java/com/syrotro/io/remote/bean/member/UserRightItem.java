package com.syrotro.io.remote.bean.member;

/**
 * One right of the signed-in member (the answer of the rights query).
 */
public class UserRightItem {
}
