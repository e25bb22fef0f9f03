// Stand-in for Codename One's RunnableWithResultSync (com.codename1.util.RunnableWithResultSync).
package com.codename1.s;

public interface l<T> {

    T a();
}
