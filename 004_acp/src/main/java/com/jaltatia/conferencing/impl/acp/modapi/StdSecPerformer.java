/*
 * Performer that adds access rules for one operation on top of DefaultPerformer, driven by
 * settings fixed at construction. checkAvailableAs filters by authentication class, and
 * checkAvailableFor checks the live authentication object. checkEnabledFor decides, for a given
 * target, whether the caller may act, using getSecLevel to rank the caller. An endpoint acted on
 * by its own authentication is judged by secLevelSelf. Other endpoints are judged by
 * secLevelOther, which ties the target to the caller's connection or conference. Each check calls
 * the superclass first and fails if that fails.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.CPEndPointAuthentication;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.Operator;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.TiedCPAuthentication;

class StdSecPerformer<T extends ConferencingObject<? super T>, O extends Operation> extends DefaultPerformer<T, O, ConnectionImpl>
{
    /**
     * Declaration order serves as a rank through compareTo in checkEnabledFor, from UNKNOWN lowest
     * to CONNECTION highest, so reordering the constants changes who passes.
     */
    enum SecLevel
    {
        UNKNOWN,
        ANYONE,
        CONFEREE,
        MODERATOR,
        OPERATOR,
        CONNECTION
    }

    /**
     * Minimum caller level when the caller's authentication is the target endpoint's own
     * authentication.
     */
    private final SecLevel secLevelSelf;

    /**
     * Level rule applied when the target endpoint is not owned by the caller.
     */
    private final SecLevel secLevelOther;
    private final boolean connectionAllowed;
    private final boolean operatorAllowed;

    /**
     * When set, an OperatorImpl caller must have a non-null endpoint; this cannot be combined with
     * connectionAllowed.
     */
    private final boolean audioPathRequired;

    /**
     * Defaults to moderator level for both own and other targets, allows connections and
     * operators, and needs no audio path.
     */
    public StdSecPerformer(Verb verb)
    {
        this(verb, SecLevel.MODERATOR, SecLevel.MODERATOR, true, true, false);
    }

    /**
     * The other-target level copies the self level only for OPERATOR; every other self level gets
     * MODERATOR, e.g. CONFEREE self gives MODERATOR other.
     */
    public StdSecPerformer(Verb verb, SecLevel secLevelSelf)
    {
        this(verb, secLevelSelf, secLevelSelf.equals(SecLevel.OPERATOR) ? SecLevel.OPERATOR : SecLevel.MODERATOR,
             true, true, false);
    }

    public StdSecPerformer(Verb verb, SecLevel secLevelSelf, SecLevel secLevelOther, boolean connectionAllowed,
                           boolean operatorAllowed, boolean audioPathRequired)
    {
        super(verb);
        this.secLevelSelf = secLevelSelf;
        this.secLevelOther = secLevelOther;
        this.connectionAllowed = connectionAllowed;
        this.operatorAllowed = operatorAllowed;
        this.audioPathRequired = audioPathRequired;
        // Checked in the constructor, so no instance ever exists with both flags set.
        if (audioPathRequired && connectionAllowed) {
            throw new IllegalStateException("Connection cannot have an audio path");
        }
    }

    @Override
    protected boolean checkAvailableFor(ConnectionImpl connection, CPAuthentication authentication)
    {
        // Dereferencing authentication makes a null one fail with NullPointerException before any
        // other check.
        authentication.getClass();
        // Passes unless the caller is an OperatorImpl, audioPathRequired is set and that operator
        // has no endpoint.
        return super.checkAvailableFor(connection, authentication)
               && (!(authentication instanceof OperatorImpl) || !audioPathRequired ||
               ((OperatorImpl)authentication).getEndPoint() != null);
    }

    @Override
    protected boolean checkAvailableAs(ConnectionImpl connection, Class<? extends CPAuthentication> authClass)
    {
        if (!super.checkAvailableAs(connection, authClass)) {
            return false;
        }
        // Only these seven classes can ever be available; any other authentication class is
        // refused outright.
        if (!authClass.equals(CPAuthAnonymous.class) &&
            !authClass.equals(CPAuthConferee.class) &&
            !authClass.equals(CPAuthModerator.class) &&
            !authClass.equals(Operator.class) &&
            !authClass.equals(Connection.class) &&
            !authClass.equals(OperatorImpl.class) &&
            !authClass.equals(ConnectionImpl.class)) {
            return false;
        }
        // Cases fall through with no break, so higher levels reject everything lower ones do.
        // OPERATOR refuses the moderator, conferee and anonymous classes, MODERATOR refuses
        // conferee and anonymous, and CONFEREE only anonymous. ANYONE, CONNECTION and UNKNOWN
        // refuse none here.
        switch (secLevelSelf) {
            case OPERATOR:
                if (authClass.equals(CPAuthModerator.class)) {
                    return false;
                }
            case MODERATOR:
                if (authClass.equals(CPAuthConferee.class)) {
                    return false;
                }
            case CONFEREE:
                if (authClass.equals(CPAuthAnonymous.class)) {
                    return false;
                }
                break;
            default:
                break;
        }

        // Connection and operator classes pass only if their flag allows them; the CPAuth classes
        // that survived the switch pass.
        if (authClass.equals(ConnectionImpl.class) || authClass.equals(Connection.class)) {
            return connectionAllowed;
        } else if (authClass.equals(OperatorImpl.class) || authClass.equals(Operator.class)) {
            return operatorAllowed;
        }
        return true;
    }

    @Override
    protected boolean checkEnabledFor(T instance, CPAuthentication authentication)
    {
        if (!super.checkEnabledFor(instance, authentication)) {
            return false;
        }
        // Within the endpoint checks below, an UNKNOWN caller fails every branch, since it ranks
        // below each accepted self level and hits the default of the other-level switch.
        SecLevel authLevel = getSecLevel(authentication);
        // isAssignableFrom also admits subclasses of EndPointImpl.
        if (EndPointImpl.class.isAssignableFrom(instance.getClass())) {
            CPEndPointAuthentication endPointAuthentication = EndPointImpl.class.cast(instance).getAuthentication();
            // The reference test lets two nulls match without calling equals on a null endpoint
            // authentication.
            if (endPointAuthentication == authentication || (endPointAuthentication != null &&
                    endPointAuthentication.equals(authentication))) {
                switch (secLevelSelf) {
                    case OPERATOR:
                    case MODERATOR:
                    case CONFEREE:
                    case ANYONE:
                        // Example: with secLevelSelf MODERATOR, a CONFEREE caller gives a negative
                        // compareTo and is refused, while OPERATOR or CONNECTION passes because
                        // both rank higher.
                        return authLevel.compareTo(secLevelSelf) >= 0;
                    default:
                        // A self level of CONNECTION or UNKNOWN denies an endpoint acting on
                        // itself.
                        return false;
                }
            }
        } else {
            // Non-endpoint targets ignore both levels: any caller that is not a
            // TiedCPAuthentication passes, and a tied one must pass its own isCheckOk for this
            // target.
            return !(authentication instanceof TiedCPAuthentication)
                   || ((TiedCPAuthentication)authentication).isCheckOk(instance);
        }
        // Reached only for an endpoint target whose authentication is not the caller's. The casts
        // below follow getSecLevel's mapping, e.g. level OPERATOR only comes from an OperatorImpl.
        // A CONNECTION-level caller passes when the target's connection is the caller itself.
        switch (secLevelOther) {
            case OPERATOR:
                switch (authLevel) {
                    case OPERATOR:
                        return instance.getConnection().equals(((OperatorImpl)authentication).getConnection());
                    case CONNECTION:
                        return instance.getConnection().equals(authentication);
                    default:
                        return false;
                }
            case MODERATOR:
                switch (authLevel) {
                    case OPERATOR:
                        return instance.getConnection().equals(((OperatorImpl)authentication).getConnection());
                    case MODERATOR:
                        CPAuthModerator mod = (CPAuthModerator)authentication;
                        // A moderator reaches only endpoints of its own conference, looked up
                        // through the connection that owns the conference id.
                        Conference conf = mod.getConferenceId().getConnection().
                                lookupChild(Conference.class, mod.getConferenceId());
                        return conf.getAllChildren(EndPoint.class).contains(instance);
                    case CONNECTION:
                        return instance.getConnection().equals(authentication);
                    default:
                        return false;
                }
            case CONFEREE:
                switch (authLevel) {
                    case OPERATOR:
                        return instance.getConnection().equals(((OperatorImpl)authentication).getConnection());
                    case MODERATOR:
                        final CPAuthModerator mod = (CPAuthModerator)authentication;
                        final Conference conf = mod.getConferenceId().getConnection()
                                                   .lookupChild(Conference.class, mod.getConferenceId());
                        return conf.getAllChildren(EndPoint.class).contains(instance);
                    case CONFEREE:
                        // Under the CONFEREE rule a conferee may act on any endpoint in its own
                        // conference, just as a moderator may.
                        final CPAuthConferee cle = (CPAuthConferee)authentication;
                        final Conference conf2 = cle.getConferenceId()
                                                    .getConnection()
                                                    .lookupChild(Conference.class, cle.getConferenceId());
                        return conf2.getAllChildren(EndPoint.class).contains(instance);
                    case CONNECTION:
                        return instance.getConnection().equals(authentication);
                    default:
                        return false;
                }
            case CONNECTION:
                switch (authLevel) {
                    case CONNECTION:
                        return instance.getConnection().equals(authentication);
                    default:
                        return false;
                }
            // ANYONE is the widest rule: any recognised caller passes when it shares the target's
            // connection, including anonymous callers through their endpoint id.
            case ANYONE:
                switch (authLevel) {
                    case OPERATOR:
                        return instance.getConnection().equals(((OperatorImpl)authentication).getConnection());
                    case MODERATOR:
                        final CPAuthModerator mod = (CPAuthModerator)authentication;
                        return instance.getConnection().equals(mod.getConferenceId().getConnection());
                    case CONFEREE:
                        final CPAuthConferee cle = (CPAuthConferee)authentication;
                        return instance.getConnection().equals(cle.getConferenceId().getConnection());
                    case CONNECTION:
                        return instance.getConnection().equals(authentication);
                    case ANYONE:
                        final CPAuthAnonymous anon = (CPAuthAnonymous)authentication;
                        return instance.getConnection().equals(anon.getEndPointId().getConnection());
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * The test order settles the level when an object matches several types: ConnectionImpl wins
     * over OperatorImpl, which wins over the CPAuth classes, and anything unmatched is UNKNOWN.
     */
    private static SecLevel getSecLevel(CPAuthentication authentication)
    {
        if (authentication instanceof ConnectionImpl) {
            return SecLevel.CONNECTION;
        } else if (authentication instanceof OperatorImpl) {
            return SecLevel.OPERATOR;
        } else if (authentication instanceof CPAuthModerator) {
            return SecLevel.MODERATOR;
        } else if (authentication instanceof CPAuthConferee) {
            return SecLevel.CONFEREE;
        } else if (authentication instanceof CPAuthAnonymous) {
            return SecLevel.ANYONE;
        }
        return SecLevel.UNKNOWN;
    }
}
