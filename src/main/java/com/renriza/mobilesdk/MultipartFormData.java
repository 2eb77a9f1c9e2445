/*
 * Holds one part of a multipart form: a DataType fixed at construction, a field name, and either a
 * string value or a file, each filled through plain setters.
 */
package com.renriza.mobilesdk;

import java.io.File;

/**
 * Util class for constructing multipart HTML form data.
 */
public class MultipartFormData {

    enum DataType { File, Field }

    private DataType dataType;
    private String fieldName;
    /**
     * Neither this nor fieldFile is checked against dataType, and both stay null until set.
     */
    private String fieldVale;
    private File fieldFile;

    public MultipartFormData (DataType type) {
        dataType = type;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldVale() {
        return fieldVale;
    }

    public void setFieldVale(String fieldVale) {
        this.fieldVale = fieldVale;
    }

    public File getFieldFile() {
        return fieldFile;
    }

    public void setFieldFile(File fieldFile) {
        this.fieldFile = fieldFile;
    }

}
