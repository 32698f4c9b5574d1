// Stand-in for recyclerview-animators 2.x (jp.wasabeef:recyclerview-animators, not served by any
// registry for the support library): FadeInAnimator. The support DefaultItemAnimator already fades
// added items in and removed items out, so this is that animator under the library's name.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInAnimator extends DefaultItemAnimator {
}
