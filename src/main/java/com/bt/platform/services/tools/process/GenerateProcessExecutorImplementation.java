package com.bt.platform.services.tools.process;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.Modifier;
import javassist.NotFoundException;

public final class GenerateProcessExecutorImplementation {

	private GenerateProcessExecutorImplementation() {

	}

	/**
	 * Writes the generated class file under folderName instead of loading it; failures are only
	 * printed.
	 */
	public static void generateClass(String className, String superClassName,
			String[] interfaceNames, String channelName, String folderName,
			ClassLoader loader) {
		try {
			CtClass ctClass = generate(className, superClassName, interfaceNames, channelName);
			ctClass.writeFile(folderName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void generateClass(String className, String superClassName,
			String[] interfaceNames, String channelName, ClassLoader loader) {
		try {
			CtClass ctClass = generate(className, superClassName, interfaceNames, channelName);
			// Loads the class into the given loader; a class of the same name already defined
			// there makes this fail and only print the error.
			ctClass.toClass(loader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a class whose interface methods all forward to an ExecuteProcessMethodCallback bound
	 * to channelName.
	 */
	private static CtClass generate(String className, String superClassName,
			String[] interfaceNames, String channelName) throws Exception{
		// get a pool of references to compiled classes
		ClassPool cp = ClassPool.getDefault();

		// get a reference to the callback class
		CtClass handlerCtClass = cp
				.get("com.bt.platform.services.process.impl.ExecuteProcessMethodCallback");

		// create an in memory class
		CtClass ctClass = cp.makeClass(className);

		CtClass[] interfaceClasses = new CtClass[interfaceNames.length];
		for (int i = 0; i < interfaceNames.length; i++) {
			// specify interface this in memory class needs to implement
			CtClass interfaceClazz = cp.get(interfaceNames[i]);
			interfaceClasses[i] = interfaceClazz;

		}
		ctClass.setInterfaces(interfaceClasses);
		// A null superclass leaves the default superclass in place.
		if (superClassName != null) {
			CtClass superCtClass = cp.get(superClassName);
			ctClass.setSuperclass(superCtClass);
		}

		// create field of type ExecuteProcessMethodCallback
		CtField field = new CtField(handlerCtClass, "handler", ctClass);
		field.setModifiers(Modifier.PRIVATE);

		// add an instance of the Callback class to each instance of the class
		// generated from this template

		ctClass
				.addField(
						field,
						CtField.Initializer
								.byExpr("new com.bt.platform.services.process.impl.ExecuteProcessMethodCallback(\""
										+ channelName + "\");"));

		for (int i = 0; i < interfaceClasses.length; i++) {
			// get the interface the generated class
			// will implement
			CtClass interfaceCtClass = interfaceClasses[i];
			// get the reference of all methods
			CtMethod[] meths = collectMethods(interfaceCtClass);
			// iterate through each of them and implement methods
			for (int j = 0; j < meths.length; j++) {
				CtMethod meth = meths[j];
				System.out.println("Implementing method : "
						+ meth.getName());
				// create a new method with same signature
				CtMethod newMeth = new CtMethod(meth.getReturnType(), meth
						.getName(), meth.getParameterTypes(), ctClass);
				// set same exceptions as thrown by interface
				newMeth.setExceptionTypes(meth.getExceptionTypes());
				// this is what method should do
				// call the handler i.e. ExecuteProcessMethodCallback's invoke
				// method
				CtClass[] params = meth
						.getParameterTypes();
				// Methods without parameters pass null, not an empty array, to invoke.
				StringBuilder paramArr = new StringBuilder("null");
				if (params != null && params.length > 0) {
					paramArr = new StringBuilder(
							"new java.lang.Object[]{");
					for (int k = 0; k < params.length; k++) {
						// Javassist's $1, $2, ... name the method's arguments, so two parameters
						// give new java.lang.Object[]{$1,$2}.
						paramArr.append("$").append((k + 1));
						if (k < (params.length - 1)) {
							paramArr.append(",");
						}
					}
					paramArr.append("}");
				}
				if (meth.getReturnType().equals(CtClass.voidType)) {
					newMeth.setBody("handler.invoke(this,\""
							+ meth.getName() + "\""
							+ "," + paramArr.toString() + ");");
				} else {
					// The result of invoke is cast with Javassist's ($r), which unwraps it when
					// the declared return type is primitive.
					newMeth.setBody("return ($r)handler.invoke(this,\"" + meth.getName() + "\""
							+ "," + paramArr.toString() + ");");
				}
				ctClass.addMethod(newMeth);
			}
		}
		return ctClass;
	}

	private static CtMethod[] collectMethods(CtClass interfaceCtClass) throws NotFoundException {
		java.util.Map<String, CtMethod> methods = new java.util.LinkedHashMap<String, CtMethod>();
		collectMethods(interfaceCtClass, methods);
		return methods.values().toArray(new CtMethod[methods.size()]);
	}

	private static void collectMethods(CtClass interfaceCtClass,
			java.util.Map<String, CtMethod> methods) throws NotFoundException {
		CtMethod[] declared = interfaceCtClass.getDeclaredMethods();
		for (int i = 0; i < declared.length; i++) {
			String key = declared[i].getName() + declared[i].getSignature();
			if (!methods.containsKey(key)) {
				methods.put(key, declared[i]);
			}
		}
		CtClass[] supers = interfaceCtClass.getInterfaces();
		for (int i = 0; i < supers.length; i++) {
			collectMethods(supers[i], methods);
		}
	}
}
