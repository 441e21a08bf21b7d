/*
 * Base type for metric data holding a page type id and a reference tag, with equality and hashing
 * defined over both fields and null-checked. The class-based type info makes Jackson record the
 * concrete subclass name, so JSON reads back into the same subclass.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS
)
public abstract class MetricMetadata {

    /**
     * PageTypeId helps identify a page in the application.
     */
    private String pageTypeId = "";

    /**
     * Reference tag used for metrics.
     */
    private String refTag;

    @Override
    public int hashCode(){

        // Null fields hash as 0. pageTypeId starts as "" rather than null; both hash to 0, but
        // equals still tells them apart.
        int refTagHashCode = refTag != null ? refTag.hashCode() : 0;
        int pageTypeIdHashCode = pageTypeId != null ? pageTypeId.hashCode(): 0;
        
        return 31 * refTagHashCode + pageTypeIdHashCode;
    }

    @Override
    public boolean equals( final Object o ){
        
        if ( this == o ){

            return true;
        }
        // The instanceof test lets instances of different subclasses compare equal when both
        // fields match.
        if ( !( o instanceof MetricMetadata ) ){

            return false;
        }
        
        MetricMetadata casted = ( MetricMetadata ) o;
        boolean refTagEquals = refTag != null ? refTag.equals( casted.refTag ) : casted.refTag == null;

        if ( !refTagEquals ) {
            return false;
        }
        return pageTypeId != null ? pageTypeId.equals( casted.pageTypeId ) : casted.pageTypeId == null;
    }
}
