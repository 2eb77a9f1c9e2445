/*
 * Provides static reflection helpers for subclasses that merge object graphs. isSkippedField and
 * isSimpleType decide which fields take part and which are copied as plain values, while
 * listsEqual and arraysEqual compare two collections element by element in order, calling each
 * other to descend into nested lists and arrays.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

abstract class MergeSupport
{
    /**
     * A field is skipped unless it carries Gson's Expose annotation, and also when it is named
     * "Class" or its lowercased name starts with "_ebean"; for example "_EbeanIntercept"
     * lowercases to "_ebeanintercept" and is skipped even if exposed.
     */
    protected static boolean isSkippedField(Class clazz, Field field) {
        String fieldName = field.getName();

        return ( !field.isAnnotationPresent(Expose.class) ||
                                fieldName.equals("Class") ||
                                fieldName.toLowerCase().startsWith("_ebean") );
    }

    /**
     * Any class in a java.* package, any Number or Date subtype, and any primitive count as
     * simple, so String, Integer and int all qualify.
     */
    protected static boolean isSimpleType(Class clazz) {
        return  clazz.getName().startsWith("java.") ||
                Number.class.isAssignableFrom(clazz) ||
                Date.class.isAssignableFrom(clazz) ||
                clazz.isPrimitive();
    }

    protected static <T> boolean listsEqual(List<T> aList, List<T> anotherList)
    {
        boolean equal = false;

        if( aList == null && anotherList == null )
        {
            equal = true;
        }
        else if( aList == null || anotherList == null || aList.size() != anotherList.size() )
        {
            return false;
        }
        else
        {
            for( int i = 0; i < aList.size(); i++ )
            {
                T aValue = aList.get(i);
                T anotherValue = anotherList.get(i);

                // A mismatch at any index ends the comparison: array elements go to arraysEqual,
                // list elements to listsEqual, and every non-array element must also pass equals.
                if( (aValue.getClass().isArray() && !arraysEqual((Object[])aValue, (Object[])anotherValue)) ||
                    (List.class.isAssignableFrom(aValue.getClass()) && !listsEqual((List)aValue, (List)anotherValue)) ||
                    (!aValue.getClass().isArray() && !aValue.equals(anotherValue)) )
                {
                    return false;
                }
            }

            equal = true;
        }

        return equal;
    }

    protected static <T> boolean arraysEqual(T[] values1, T[] values2)
    {
        boolean equal = false;

        // Two null arrays are equal; one null, or lengths such as 2 and 3, gives false before any
        // element is read.
        if( values1 == null && values2 == null )
        {
            equal = true;
        }
        else if( values1 == null || values2 == null || values1.length != values2.length )
        {
            return false;
        }
        else
        {
            for( int i = 0; i < values1.length; i++ )
            {
                T aValue = values1[i];
                T anotherValue = values2[i];

                if( (aValue.getClass().isArray() && !arraysEqual((Object[])aValue, (Object[])anotherValue)) ||
                    (List.class.isAssignableFrom(aValue.getClass()) && !listsEqual((List)aValue, (List)anotherValue)) ||
                    (!aValue.getClass().isArray() && !aValue.equals(anotherValue)) )
                {
                    return false;
                }
            }

            equal = true;
        }

        return equal;
    }
}
