/*
 * Keeps the context from init and passes it to the matching static method of IdentifierManager for
 * each identifier. Before init, every getter returns null without touching that class.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

/**
 * The identifiers of the vendor ROM's identifier service (com.vivo.identifier); null where the
 * device has no such service.
 */
public class VivoIdentifierImpl implements IIdentifier {
    private Context context;

    @Override
    public void init(Context context) {
        // A later init replaces the stored context, and every getter after that call uses the new
        // one.
        this.context = context;
    }

    @Override
    public String getVAID() {
        return context == null ? null : com.vivo.identifier.IdentifierManager.getVAID(context);
    }

    @Override
    public String getOAID() {
        return context == null ? null : com.vivo.identifier.IdentifierManager.getOAID(context);
    }

    @Override
    public String getAAID() {
        return context == null ? null : com.vivo.identifier.IdentifierManager.getAAID(context);
    }

    @Override
    public String getGUID() {
        return context == null ? null : com.vivo.identifier.IdentifierManager.getGUID(context);
    }
}
