/*
 * Stand-in for android.jiang.com.library (not served by any registry): marks the screen a request
 * belongs to (OkHttpRequest.Builder.with), so that its requests can be cancelled with it.
 */
package android.jiang.com.library.listener;

public interface NetTaskListener {
}
