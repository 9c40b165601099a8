/*
 * Holds the credentials and optional target URI for an operator login whose result type is
 * Operator. Only username and password are marked @Required, and each setter runs
 * checkNotSubmitted before storing.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.Operator;

public final class OperatorLogin
	extends AbstractOperationImpl<Operator, OperatorLogin>
{
	private String toURI = null;
	private String username = null;
	private char[] password = null;

	OperatorLogin()
	{
	}

	public String getToURI()
	{
		return this.toURI;
	}

	public void setToURI(String toURI)
	{
		checkNotSubmitted();
		this.toURI = toURI;
	}

	public String getUsername()
	{
		return this.username;
	}

	@Required
	public void setUsername(String username)
	{
		checkNotSubmitted();
		this.username = username;
	}

	@Override
	public Impact getImpact()
	{
		return Impact.ACTION;
	}

	@Override
	public Verb getVerb()
	{
		return Verb.OPERATOR_LOGIN;
	}


	/**
	 * @return the password
	 */
	public char[] getPassword()
	{
		// Returns a copy, so a caller that changes or clears the returned array does not touch the
		// stored password.
		return this.password == null ? null : password.clone();
	}

	/**
	 * @param password the password to set
	 */
	@Required
	public void setPassword(char[] password)
	{
		checkNotSubmitted();
		// Stores a copy, so the caller may wipe its own array afterwards. The argument must not be
		// null, because calling clone on null throws NullPointerException.
		this.password = password.clone();
	}
}
