package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * The operation Verb 'delete URI'.
 */
public class DeleteURI extends AbstractOperationImpl<Boolean, DeleteURI> {
    /**
     * Starts as null, unlike the empty-string defaults elsewhere. Values come from
     * GET_RECORDING_URIS or CALL_LISTS_GET results.
     */
    private String uriToDelete;

    DeleteURI() {
    }
    
    public String getUriToDelete() {
        return uriToDelete;
    }
    
    @ValuesDerivedFrom({Verb.GET_RECORDING_URIS, Verb.CALL_LISTS_GET})
    public void setUriToDelete(String uriToDelete) {
        checkNotSubmitted();
        this.uriToDelete = uriToDelete;
    }
    
    /**
     * The method {@link #get()} will return a {@link Boolean} value indicating whether the delete
     * was successful or not.
     */
    public Impact getImpact() {
        return Operation.Impact.ACTION;
    }
    
    public Verb getVerb() {
        return Verb.DELETE_URI;
    }
}
