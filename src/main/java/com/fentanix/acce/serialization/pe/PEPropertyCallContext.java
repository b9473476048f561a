/*
 * Exposes a PEPropertyWrapper through the CallContext interface; each getter forwards to the
 * wrapped property on every call, so it reports the property's current values rather than a copy
 * taken at construction.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.CallContext;

/**
 * CallContext for PEProperty wrapper
 */
public class PEPropertyCallContext implements CallContext {

    private PEPropertyWrapper prop;
    
    public PEPropertyCallContext(PEPropertyWrapper prop) {
        this.prop = prop;
    }
    
    public int getType() {
        return prop.getType();
    }

    public String getPropertyName() {
        return prop.getName();
    }

    public Object getParent() {
        return prop.getParent();
    }
    
    public Integer getListMode() {
        return prop.getListMode();
    }
}
