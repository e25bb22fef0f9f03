// Stand-in for Codename One's SuccessCallback (com.codename1.util.SuccessCallback).
package com.codename1.s;

public interface n<T> {

    void a(T value);
}
