/*
 * Declares an interface with a single no-argument void method.
 */
package com.zhihu.matisse.k;

public interface b_2 {
    void a();
}
