/*
 * Security performer for conferencing objects that are also active objects. It passes the verb and
 * the security-level and permission settings straight to StdSecPerformer and adds one more
 * condition: an instance counts as enabled only while it reports itself active.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.impl.acp.common.ActiveObject;

public class ActiveSecPerformer<T extends ConferencingObject<? super T> & ActiveObject, O extends Operation>
extends StdSecPerformer<T, O> {

    public ActiveSecPerformer(Verb verb) {
        super(verb);
    }

    public ActiveSecPerformer(Verb verb, SecLevel secLevelSelf) {
        super(verb, secLevelSelf);
    }

    public ActiveSecPerformer(Verb verb, SecLevel secLevelSelf, SecLevel secLevelOther, boolean connectionAllowed, boolean operatorAllowed, boolean audioPathRequired) {
        super(verb, secLevelSelf, secLevelOther, connectionAllowed, operatorAllowed, audioPathRequired);
    }

    /**
     * The parent's checks run first, and isActive is only consulted when they pass.
     */
    protected boolean checkEnabled(T instance) {
        return super.checkEnabled(instance) && instance.isActive();
    }
}
