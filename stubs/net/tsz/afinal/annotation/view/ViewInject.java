// Stand-in for afinal's net.tsz.afinal.annotation.view.ViewInject (afinal is not served here).
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a FinalActivity to be filled with the view of the given id; click names a public
 * method of the activity taking a View that is called when the view is clicked.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
