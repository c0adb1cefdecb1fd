package com.brireria.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Component;

/**
 * Finds class, method or field annotations by finding first matching override method. Also
 * includes mixin capability, allowing annotations to be supplied for a target class by a separate
 * mixin class, as well as differentiating equivalent methods with different parameter types e.g.
 * <code>getValue()</code> and <code>getValue(int)</code>
 *
 */
@Component
public class AnnotationUtil implements InitializingBean {

	public static final String DEFAULT_MIXIN_NAMESPACE = "com.brireria.annotation.mixin";
	
	protected Logger logger = Logger.getLogger(getClass());

	// map of mixin classes (used to alter annotation behaviour) by target class
	private Map<Class<?>, Class<?>> mixinMap = new HashMap<Class<?>, Class<?>>();

	public AnnotationUtil() {
	}

	/**
	 * Searches an annotation on the method, its equivalents on the class and superclasses and on
	 * mixins. Equivalent methods have the same name and assignable parameter types.
	 *
	 * @param <A> Generic type of Annotation.
	 * @param clazz Class to search
	 * @param method Method with the signature to be searched
	 * @param annotationClass Annotation to search for
	 *
	 * @return Annotation instance or null if none found.
	 */
	public <A extends Annotation> A findAnnotation(Class<?> clazz, Method method, Class<A> annotationClass) {
		A annotation = null;
		try {
			Method classMethod = clazz.getMethod(method.getName(), method.getParameterTypes());
			annotation = classMethod != null ? classMethod.getAnnotation(annotationClass) : null;
		} catch (Exception e) {
			logger.warn(e);
		}
		// also when no public method has these exact parameter types: equivalent ones may carry it
		if (annotation == null) {
			Method equivMethod = ReflectionUtils.findAnnotatedEquivalentMethod(clazz, method.getName(), annotationClass,
					method.getParameterTypes());
			if (equivMethod != null)
				annotation = equivMethod.getAnnotation(annotationClass);
		}
		if (annotation == null)
			annotation = method.getAnnotation(annotationClass);
		Class<?> currentClass = clazz;
		// walk up the superclasses, consulting mixins on the way
		while (annotation == null) {
			if (mixinMap.containsKey(currentClass)) {
				Method mixinMethod = ReflectionUtils.findMethod(mixinMap.get(currentClass), method.getName(),
						method.getParameterTypes());

				annotation = mixinMethod != null ? mixinMethod.getAnnotation(annotationClass) : null;
			}
			currentClass = currentClass.getSuperclass();
			if (currentClass != null && currentClass != Object.class) {
				if (annotation == null) {
					Method equivMethod = ReflectionUtils.findAnnotatedEquivalentMethod(currentClass, method.getName(),
							annotationClass, method.getParameterTypes());
					if (equivMethod != null)
						annotation = equivMethod.getAnnotation(annotationClass);
				}
			} else {
				break;
			}
		}
		return annotation;
	}

	/**
	 * Searches an annotation class on class and its superclasses. Will include mixins if
	 * applicable.
	 *
	 * @param <A> Generic type of Annotation.
	 * @param clazz Class to search
	 * @param annotationClass Annotation to search for
	 *
	 * @return Annotation instance or null if none found.
	 */
	public <A extends Annotation> A findAnnotation(Class<?> clazz, Class<A> annotationClass) {
		A annotation = clazz.getAnnotation(annotationClass);
		Class<?> currentClass = clazz;
		// If not existing
		while (annotation == null) {
			if (mixinMap.containsKey(currentClass)) {
				annotation = mixinMap.get(currentClass).getAnnotation(annotationClass);
			}
			currentClass = currentClass.getSuperclass();
			if (currentClass != null && currentClass != Object.class) {
				if (annotation == null) {
					annotation = currentClass.getAnnotation(annotationClass);
				}
			} else {
				break;
			}
		}
		return annotation;
	}

	/**
	 * Searches an annotation class on a field. Will include the mixin of the declaring class if
	 * applicable.
	 *
	 * @param <A> Generic type of Annotation.
	 * @param field Field to search
	 * @param annotationClass Annotation to search for
	 *
	 * @return Annotation instance or null if none found.
	 */
	public <A extends Annotation> A findAnnotation(Field field, Class<A> annotationClass) {
		A annotation = field.getAnnotation(annotationClass);
		if (annotation == null && mixinMap.containsKey(field.getDeclaringClass())) {
			Field mixField = ReflectionUtils.getFieldByName(mixinMap.get(field.getDeclaringClass()), field.getName());
			if (mixField != null) {
				annotation = mixField.getAnnotation(annotationClass);
			}
		}
		return annotation;
	}

	/**
	 * Classpath scanner that accepts every class matching its include filters.
	 */
	private class MixinScanner extends ClassPathScanningCandidateComponentProvider {
		public MixinScanner() {
			super(false);
		}

		@Override
		protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
			return true;
		}
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		MixinScanner mixinScanner = new MixinScanner();
		// Only classes annotated with AnnotationMixinTarget are mixins
		mixinScanner.addIncludeFilter(new AnnotationTypeFilter(AnnotationMixinTarget.class, true, true));

		Set<BeanDefinition> mixinSet = mixinScanner.findCandidateComponents(getMixinNamespace());
		if (mixinSet != null) {
			for (BeanDefinition mixinBeanDefinition : mixinSet) {
				String className = mixinBeanDefinition.getBeanClassName();
				Class<?> mixinClass = null;
				try {
					mixinClass = this.getClass().getClassLoader().loadClass(className);
				} catch (ClassNotFoundException e) {
					throw new BeanCreationException("Target class " + className + " provided by MixinScanner not found!", e);
				}
				AnnotationMixinTarget mixinAnnotation = mixinClass.getAnnotation(AnnotationMixinTarget.class);
				mixinMap.put(mixinAnnotation.target(), mixinClass);
				logger.info("Adding audit mixin class " + mixinClass.getName() + " for " + mixinAnnotation.target().getName());
			}
		}
	}
	
	protected String getMixinNamespace() {
		return DEFAULT_MIXIN_NAMESPACE;
	}
}
