/*
 * Base type whose single helper hands subclasses a fresh, empty Bundle on every call.
 */
package com.zaltatro.kgmusicaidlcop;

import android.os.Bundle;

public class BaseEngine {
    Bundle createBundle() {
        return new Bundle();
    }
}
