/*
 * Carries the settings of one query: the QueryParameter array, paging through startRecord and
 * expectCount, the result shape, the geometry kind, custom parameters and a coordinate system. The
 * no-argument constructor sets the defaults, and the single-parameter constructor builds on it.
 * The copy constructor does not use those defaults and copies the source field by field.
 * standardize() clamps the paging values to zero or above. equals and hashCode use the same nine
 * fields, so equal sets hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 查询参数集合
 */
public class QueryParameterSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Used only to build the message for a null argument in the copy constructor.
     */
    private final static ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * Defaults to -1. It is copied, compared and hashed along with the other fields.
     */
    public int resampleExpectCount = -1;

    /**
     * {@code
     * <AllPackageVisibleField />
     * }
     * 是否忽略给定资源的记录总数，默认为false
     */
    public boolean ignoreTotalCount = false;

    /**
     * 查询参数
     */
    public QueryParameter[] queryParams;

    /**
     * {@code
     * <Description>
     * 指定查询为那种查询， 是基于点查询，基于线查询或者基于面查询
     * </Description>
     * }
     */
    public GeometryType networkType;

    /**
     * 查询指定条数的结果
     */
    public int expectCount;

    /**
     * 查询出的feature包含的要素信息
     */
    public QueryOption queryOption;

    /**
     * {@code
     * <AllPackageVisibleField />
     * }
     * 用户提供的自定义参数
     */
    public String customParams;

    /**
     * 查询结果的开始记录
     */
    public int startRecord;
    
    
	/**
	 * The copy constructor copies this reference, so a copy and its source share one PrjCoordSys
	 * object.
	 */
	public PrjCoordSys prjCoordSys;

    /**
     * 无参构造函数
     */
    public QueryParameterSet() {
        this.networkType = GeometryType.LINE;
        // A -1 here becomes 0 once standardize() runs.
        this.expectCount = -1;
        this.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
    }

    /**
     * 用给定查询参数对象的值构造一个当前查询参数对象。
     *
     * @param queryParameterSet 给定查询参数对象。
     */
    public QueryParameterSet(QueryParameterSet queryParameterSet) {
        // A null source throws IllegalArgumentException, with the message text taken from the
        // resource bundle.
        if (queryParameterSet == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", QueryParameterSet.class.getName()));
        }

        // The new array has the source's length. Null slots stay null, and each non-null element
        // is rebuilt through the QueryParameter copy constructor, so edits to the copy do not
        // reach the source's elements.
        if (queryParameterSet.queryParams != null) {
            this.queryParams = new QueryParameter[queryParameterSet.queryParams.length];
            for (int i = 0; i < queryParameterSet.queryParams.length; i++) {
                if (queryParameterSet.queryParams[i] != null) {
                    this.queryParams[i] = new QueryParameter(queryParameterSet.queryParams[i]);
                }
            }
        }

        // This constructor does not call this(), so a null networkType or queryOption in the
        // source stays null here rather than taking the LINE/ATTRIBUTEANDGEOMETRY defaults.
        if (queryParameterSet.networkType != null) {
            this.networkType = queryParameterSet.networkType;
        }

        if (queryParameterSet.queryOption != null) {
            this.queryOption = queryParameterSet.queryOption;
        }
        // The string and number fields are assigned directly. prjCoordSys, unlike queryParams, is
        // shared by reference.
        this.customParams = queryParameterSet.customParams;
        this.startRecord = queryParameterSet.startRecord;
        this.expectCount = queryParameterSet.expectCount;
        this.resampleExpectCount = queryParameterSet.resampleExpectCount;
        this.ignoreTotalCount = queryParameterSet.ignoreTotalCount;
        this.prjCoordSys = queryParameterSet.prjCoordSys;
    }

    /**
     * 用单个查询参数构造查询参数集合
     * @param sampleParameter 查询参数
     */
    public QueryParameterSet(QueryParameter sampleParameter){
        // this() runs first so the defaults apply. A null argument still yields a one-element
        // array holding null.
        this();
        this.queryParams = new QueryParameter[]{sampleParameter};    
    }

    /**
     * 将小于1的开始记录和期望条数置为0
     */
    public void standardize() {
        // Values below 1 are clamped to 0; for example, startRecord -5 becomes 0 and expectCount
        // -1 becomes 0, while expectCount 1 stays 1.
        if (this.startRecord < 1) {
            this.startRecord = 0;
        }
        if (this.expectCount < 1) {
            this.expectCount = 0;
        }
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder hashes arrays element by element. The two enums are hashed by name()
        // because an enum's own hashCode is identity-based and can differ between JVM runs. A null
        // enum is simply skipped.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(87, 89).append(this.queryParams).append(this.startRecord)
                .append(this.expectCount).append(this.customParams).append(this.resampleExpectCount).append(this.ignoreTotalCount)
                .append(this.prjCoordSys);
        if (this.networkType != null) {
            hashCodeBuilder.append(this.networkType.name());
        }

        if (this.queryOption != null) {
            hashCodeBuilder.append(this.queryOption.name());
        }

        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj != null) {
            if (obj == this) {
                equals = true;
            } else {
                if (obj instanceof QueryParameterSet) {
                    QueryParameterSet that = (QueryParameterSet) obj;
                    // EqualsBuilder compares the queryParams arrays element by element. The fields
                    // match the ones hashCode uses, which keeps the equals/hashCode contract.
                    equals = new EqualsBuilder()
                            .append(this.queryParams, that.queryParams)
                            .append(this.startRecord, that.startRecord)
                            .append(this.expectCount, that.expectCount)
                            .append(this.networkType, that.networkType)
                            .append(this.customParams, that.customParams)
                            .append(this.queryOption, that.queryOption)
                            .append(this.resampleExpectCount, that.resampleExpectCount)
                            .append(this.ignoreTotalCount, that.ignoreTotalCount)
                            .append(this.prjCoordSys, that.prjCoordSys)
                            .isEquals();
                }
            }
        }
        return equals;
    }


}
