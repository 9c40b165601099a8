/*
 * Identifies an operator by the id of its connection together with an operator number. Equality,
 * hash code and string form all depend on both parts, and the connection is reached back through
 * the stored connection id.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Operator;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

public class OperatorId
    extends AbstractReference<Operator, OperatorId>
{
    private static final long serialVersionUID = 1L;
    
    private final ConnectionId connectionId;

    private final int operatorNumber;

    /**
     * Keeps only the connection's id, not the connection itself.
     */
    OperatorId(final ConnectionImpl connection, final int operatorNumber)
    {
        // fails fast on a null connection
        connection.getClass();
        connectionId = connection.getId();

        this.operatorNumber = operatorNumber;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Only instances of exactly this class can be equal, so subclasses never compare equal to
        // it.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final OperatorId that = (OperatorId)o;

        if (operatorNumber != that.operatorNumber)
        {
            return false;
        }

        if (!connectionId.equals(that.connectionId))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines the two parts in the usual way: the connection id's hash times 31, plus the
        // operator number.
        int result = connectionId.hashCode();
        result = 31 * result + operatorNumber;
        return result;
    }

    @Override
    public String toString()
    {
        // Produces the connection id's string, then "/oper/", then the number, for example
        // "<connection>/oper/5".
        final StringBuilder buf = new StringBuilder();
        buf.append(connectionId);
        buf.append("/oper/");
        buf.append(operatorNumber);
        return buf.toString();
    }

    @Override
    public ConnectionImpl getConnection()
    {
        return connectionId.getConnection();
    }

    @Override
    public Class<Operator> getReferencedClass()
    {
        return Operator.class;
    }

    @Override
    public boolean isValid()
    {
        // The reference is valid only while its connection id is valid.
        return connectionId != null && connectionId.isValid();
    }

    int getOperatorNumber()
    {
        return operatorNumber;
    }
}
