/*
 * Contract for reporting a boolean answer to a back press and a Screen code.
 */
package com.nornevik.interfaces;

import com.nornevik.helper.Screen;

public interface FragmentCycleLife {
    public boolean onBack();
    public Screen getCode();
}
