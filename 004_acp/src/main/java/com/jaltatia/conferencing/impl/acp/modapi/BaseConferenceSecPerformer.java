/*
 * Narrows ActiveSecPerformer to BaseConferenceImpl as the context type and forwards each
 * constructor's verb and security settings to it unchanged.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;

/**
 * Overridden version of {@link ActiveSecPerformer} that requires a base conference context.
 */
class BaseConferenceSecPerformer<O extends Operation>
   extends ActiveSecPerformer<BaseConferenceImpl, O>
{
   public BaseConferenceSecPerformer(Verb verb)
   {
      super(verb);
   }

   public BaseConferenceSecPerformer(Verb verb, StdSecPerformer.SecLevel secLevelSelf)
   {
      super(verb, secLevelSelf);
   }

   public BaseConferenceSecPerformer(Verb verb, StdSecPerformer.SecLevel secLevelSelf, StdSecPerformer.SecLevel secLevelOther, boolean connectionAllowed, boolean operatorAllowed, boolean audioPathRequired)
   {
      super(verb, secLevelSelf, secLevelOther, connectionAllowed, operatorAllowed, audioPathRequired);
   }

   /**
    * Adds no check of its own: the enabled state is exactly what ActiveSecPerformer decides for
    * this conference.
    */
   @Override
   protected boolean checkEnabled(BaseConferenceImpl instance)
   {
      return super.checkEnabled(instance);
   }
   
   
}
