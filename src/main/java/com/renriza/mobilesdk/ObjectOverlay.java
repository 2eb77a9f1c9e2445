package com.renriza.mobilesdk;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Copies values from a change graph onto an existing object graph in place, using reflection over
 * Expose fields.
 */
class ObjectOverlay extends MergeSupport
{
    private static final String TAG = ObjectOverlay.class.getSimpleName();
	/**
	 * Recurses through all fields of the object graph. Where found on the change:
	 * 	- Numeric values are set directly.
	 *  - String objects are set directly.
	 *  - Object fields that are non-null are recursed.
	 *  - List objects are replaced, or merged when the field is marked with ClassRetainedMarker.
	 *  
	 * A change graph is passed into this method and overlaid on an existing object graph instance 
	 * 
	 * @param original  The object graph being overlaid with the change graph
	 * @param change  The object graph containing all non-default values to merge into the original
	 */
    public static void overlay(Object original, Object change)
    {
    	// If either argument is null, nothing happens. change must be an instance of every class
    	// in original's hierarchy, because original's fields are read from it.
    	if( original != null && change != null )
    	{
    		Class clazz = original.getClass();

			try
    		{
				// Walks from original's runtime class up through each superclass, so inherited
				// fields are overlaid too.
				while( !clazz.getName().equals("java.lang.Object") )
				{
					Field[] fields = clazz.getDeclaredFields();

					for( Field field : fields )
					{
						if(!isSkippedField(clazz, field)) {
							// Static and final fields are never written.
							if( (field.getModifiers() & Modifier.STATIC) > 0 )
								continue;

							if( (field.getModifiers() & Modifier.FINAL) > 0 )
								continue;

							field.setAccessible(true);

							// Arrays are replaced whole, never merged; a null array in change
							// keeps the original.
							if( field.getType().isArray() )
							{
								Object changeVal = field.get(change);

								if (changeVal == null)
									continue;

								field.set(original, changeVal);
							}
							else if( List.class.isAssignableFrom( field.getType() ) )
							{
								// The List test must come before isSimpleType, which also matches
								// java.util lists.
								List originalList = (List) field.get(original);
								List changeList = (List) field.get(change);

								// When the original list is null, the change list is taken as is,
								// even if it is null too.
								if (originalList == null) {
									field.set(original, field.get(change));
								} else if (field.isAnnotationPresent(ClassRetainedMarker.class)) {
									overlayList(originalList, changeList, field.getName(), clazz);
								} else {
									Object changeVal = field.get(change);

									if (changeVal == null)
										continue;

									field.set(original, changeVal);
								}
							}
							else if(isSimpleType(field.getType()))
							{
								// Primitive fields come back boxed and never null, so a primitive
								// zero or false in change always overwrites the original.
								if(change != null )
								{
									Object value = field.get(change);

									if( value == null )
										continue;

									field.set(original, value);
								}
							}
							else if( field.getType().isEnum() ){
								Object value = field.get(change);

								if( value == null )
									continue;

								field.set(original, value);
							}
							else
							{
								Object originalVal = field.get(original);
								Object changeVal = field.get(change);

								// A null nested object takes the change value directly; otherwise
								// the two objects are overlaid recursively.
								if( originalVal == null ) {
									field.set(original, field.get(change));
								} else {
									if (changeVal == null)
										continue;

									overlay(originalVal, changeVal);
								}
							}
						}
					}

					clazz = clazz.getSuperclass();
				}
    		}
    		catch(IllegalAccessException ex)
    		{
    			// Access failures are rethrown unchecked, and fields already written stay written.
    			throw new RuntimeException(ex);
    		}
    	}
    }
	
	/**
	 * Merges the items of the change list into the list. An item whose key field matches an item of the list
	 * replaces that item; other items are added when not already contained.
	 * 
	 * @param list  The list being updated
	 * @param changeList  The new list of items for the property
	 * @param property  The property name associated with the list to update
	 * @param clazz  The class declaring the property
	 */
	private static <T> void overlayList(List<T> list, List<T> changeList, String property, Class clazz)
	{
        // A null or empty change list leaves the list unchanged; an empty list simply takes every
        // change item.
        if( changeList != null && changeList.size() != 0 ) {

            if (list.size() == 0) {
                list.addAll(changeList);
            } else {
                try {
                    for (T item : changeList) {
                        //try to find the key field of the new item
                        Field keyField = findKeyField(item.getClass());

                        if (keyField != null) {
                            keyField.setAccessible(true);

                            Object change = null;

                            for (Object ent : list) {
                                // Items are matched by equal non-null key values. A matched item
                                // is removed here and the new one is appended later, so replaced
                                // items move to the end.
                                if ( keyField.get(item) != null && keyField.get(item).equals(keyField.get(ent)) ) {
                                    change = ent;
                                    break;
                                }
                            }

                            if( change != null ){
                                list.remove(change);
                            }
                        }

                        try {
                            // Items without a key, or with no match, are added only when no equal
                            // item is already present.
                            if (item != null && !list.contains(item)) {
                                try {
                                    list.add(item);
                                } catch( UnsupportedOperationException ex) {
                                    String output = "";

                                    for(T val : list) {
                                        output += val.toString() + ",";
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            throw new RuntimeException("error adding value " + item + " of type " + item.getClass().getName(), ex);
                        }
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("error in overlayList list with base list " + list.getClass().getName() + " " + clazz.getName() + "." + property, ex);
                }
            }
        }
	}
	
	private static Field findKeyField(Class<? extends Object> clazz) {
		// Returns the first declared field that carries PrimaryKeyMarker (the identity key), or
		// null if none does.
		for( Field field : clazz.getDeclaredFields() ) {
			if( field.isAnnotationPresent(PrimaryKeyMarker.class ) ) {
				return field;
            }
		}

		return null;
	}
}
