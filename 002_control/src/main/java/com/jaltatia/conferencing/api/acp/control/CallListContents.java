package com.jaltatia.conferencing.api.acp.control;

import java.text.MessageFormat;

/**
 * The contents of the call list include the callee name and number, organisation, moderator status and 
 * Queue Admission Control priority.
 */
public final class CallListContents
{
  /** 
   * Specifies Queue Admission Control priority. The possible priorities are:
   *  - top 
   *  - normal 
   *  - lockout
   */
  public enum Priority
  {
    /**
     * Highest priority for queue admission control
     */
    QA_TOP_PRIORITY,

    /**
     * Default priority for queue admission control
     */
    QA_NORMAL_PRIORITY,

    /**
     * Lockout priority for queue admission control
     */
    QA_LOCKOUT
  }

  /**
   * These defaults let the no-argument constructor produce an object that toString prints without
   * "null": empty strings, not a moderator, normal priority.
   */
  private String calleeName = "";
  private String callDestination = "";
  private String calleeOrganisation = "";
  private boolean moderator = false;
  private Priority qaPriority = Priority.QA_NORMAL_PRIORITY;

  /**
   * Construct an empty {@link CallListContents} object.
   */
  public CallListContents()
  {
  }

  /**
   * Construct a {@link CallListContents} object.
   * 
   * @param name callee name
   * @param destination call destination
   * @param organisation callee's organisation
   * @param isModerator flag indicating if this is a moderator
   * @param priority queue admission control priority
   */
  public CallListContents(final String name,
                            final String destination, final String organisation, final boolean isModerator,
                            final Priority priority)
  {
    // Arguments are stored as given; a null passed here is not replaced by the field defaults.
    calleeName = name;
    callDestination = destination;
    calleeOrganisation = organisation;
    moderator = isModerator;
    qaPriority = priority;
  }

  @Override
  public String toString()
  {
    // {3} is either empty or " [MODERATOR]" with its own leading space. For example:
    // "<CallListContents [Name:Ann] [Number:1234] [Organisation:Acme] [MODERATOR]
    // [QA_TOP_PRIORITY]>".
    final String formatPattern = "<CallListContents [Name:{0}] [Number:{1}] [Organisation:{2}]{3} [{4}]>";
    // MessageFormat prints a null string argument as "null". A null priority is passed as "" and
    // shows as "[]".
    return MessageFormat.format(formatPattern,
                                calleeName,
                                callDestination,
                                calleeOrganisation,
                                (moderator ? " [MODERATOR]" : ""),
                                (qaPriority != null ? qaPriority.toString() : ""));
  }

  /**
   * Gets the callee name.
   * @return callee name
   */
  public String getCalleeName()
  {
    return calleeName;
  }

  /**
   * Sets the callee name.
   * @param name callee name
   */
  public void setCalleeName(final String name)
  {
    calleeName = name;
  }

  /**
   * Gets the call destination.
   * @return call destination
   */
  public String getCallDestination()
  {
    return callDestination;
  }

  /**
   * Sets the call destination.
   * @param destination call destination
   */
  public void setCallDestination(final String destination)
  {
    callDestination = destination;
  }

  /**
   * Gets the callee organisation.
   * @return callee organisation
   */
  public String getCalleeOrganisation()
  {
    return calleeOrganisation;
  }
  
  /**
   * Sets the callee organisation.
   * @param organisation callee organisation
   */
  public void setCalleeOrganisation(final String organisation)
  {
    calleeOrganisation = organisation;
  }

  /**
   * Sets the moderator status.
   * @param status moderator status
   */
  public void setModerator(final boolean status)
  {
    moderator = status;
  }

  /**
   * Gets the moderator status.
   * @return moderator status
   */
  public boolean isModerator()
  {
    return moderator;
  }

  /**
   * Gets the Queue Admission Control priority.
   * @return queue admission control priority
   */
  public Priority getQAPriority()
  {
    return qaPriority;
  }

  /**
   * Sets the Queue Admission Control priority.
   * @param priority queue admission control priority
   */
  public void setQAPriority(final Priority priority)
  {
    // Null is accepted; toString then prints empty brackets for the priority.
    qaPriority = priority;
  }
}
