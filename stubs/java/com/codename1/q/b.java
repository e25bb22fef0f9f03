// Stand-in for Codename One's PropertyBusinessObject (com.codename1.properties.PropertyBusinessObject).
package com.codename1.q;

public interface b {
}
