/*
 * Declares no members of its own and only extends com.codename1.q.b.
 */
package app.settings2;

public interface Storable extends com.codename1.q.b {
}
