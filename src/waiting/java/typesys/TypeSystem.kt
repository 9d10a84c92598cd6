/*
 * Declares the queries, conversions and predicates that a type checker uses over KotlinType,
 * TypeRef, TypeArgument, TypeParameterDesc and ClassDescriptor values. It extends TypeEquality, so
 * isEqualType belongs to the same contract. Every member is abstract, so all behaviour comes from
 * the implementing class.
 */
package typesys

interface TypeSystem : TypeEquality {
    /**
     * The accessors from here down map one model object to another, such as a class descriptor to
     * its default type or a type to its argument at an index.
     */
    fun getDefaultType(descriptor: ClassDescriptor): KotlinType
    fun getPropertyType(property: PropertyDescriptor): TypeArgument

    fun getDepth(type: KotlinType): Int
    fun getIndex(parameter: TypeParameterDesc): Int
    fun getArgumentOf(type: TypeRef, index: Int): TypeArgument
    fun getTypeOfKind(kind: TypeKind): TypeRef
    fun getTypeParameter(type: KotlinType): TypeParameterDesc
    fun getOriginal(type: KotlinType): TypeRef
    fun getTypeOf(kind: TypeKind): TypeRef
    fun getArguments(type: TypeRef): TypeList
    fun getSupertypes(type: TypeRef): Collection<KotlinType>
    /**
     * The nullable result lets an implementation report no lookup tag for a kind.
     */
    fun getFunctionKind(kind: TypeKind): ConeClassLikeLookupTag?
    fun getClassType(descriptor: ClassDescriptor): TypeAnnotations
    fun getProperty(descriptor: ClassDescriptor): PropertyDescriptor
    fun getArgumentType(argument: TypeArgument): KotlinType
    fun getAbbreviatedType(type: KotlinType): TypeRef
    fun getParameter(type: TypeRef): TypeParameterDesc
    fun getDescriptor(type: TypeRef): ClassDescriptor
    /**
     * getSize and getArgumentAt work through TypeList, the same type that getArguments returns.
     */
    fun getSize(types: TypeList): Int
    fun getUpperBound(parameter: TypeParameterDesc): TypeConstructor
    fun getFunctionDescriptor(type: TypeRef): FunctionDescriptor
    fun getTypeKind(type: KotlinType): TypeKind
    fun getVariance(constructor: TypeConstructor): Variance
    fun getBoundAt(parameter: TypeParameterDesc, index: Int): TypeConstructor
    fun getRootType(type: KotlinType): TypeRef
    fun getAliasedType(alias: TypeAlias): TypeConstructor
    fun getArgumentAt(types: TypeList, index: Int): TypeArgument
    fun getArgumentVariance(argument: TypeArgument): Variance
    fun getReturnType(descriptor: FunctionDescriptor): TypeRef
    fun getBounds(parameter: TypeParameterDesc): Collection<KotlinType>
    fun getArgument(type: KotlinType, index: Int): TypeArgument

    /**
     * These derive answers from several inputs: a common supertype of a list, the supertypes
     * matched against a parameter, and a reference with annotations applied.
     */
    fun commonSupertype(types: List<KotlinType>): KotlinType
    fun getMatchingSupertypes(type: TypeRef, parameter: TypeParameterDesc): List<TypeRef>
    fun annotate(type: TypeRef, annotations: TypeAnnotations): TypeRef

    /**
     * Conversions that wrap a type as an argument or return it with changed nullability.
     */
    fun asArgument(type: KotlinType): TypeArgument
    fun makeDefinitelyNotNull(type: KotlinType): KotlinType
    fun makeNullableRef(type: TypeRef, nullable: Boolean): TypeRef
    fun withNullability(type: KotlinType, nullable: Boolean): KotlinType
    /**
     * Boolean predicates over each kind of model value; isVarianceOut, isVarianceIn and
     * isStarProjection also accept null references.
     */
    fun isSimpleType(type: KotlinType): Boolean
    fun isDenotable(parameter: TypeParameterDesc): Boolean
    fun isNothing(type: KotlinType): Boolean
    fun isAny(type: KotlinType): Boolean
    fun isNullableAny(type: KotlinType): Boolean
    fun isFlexible(type: KotlinType): Boolean
    fun isMarkedNullable(type: KotlinType): Boolean
    fun isNullableType(type: KotlinType): Boolean
    fun isErrorType(type: KotlinType): Boolean
    fun isBuiltin(parameter: TypeParameterDesc): Boolean
    fun isUnresolved(type: TypeRef): Boolean
    fun isUnit(parameter: TypeParameterDesc): Boolean
    fun isAbstract(parameter: TypeParameterDesc): Boolean
    fun isSubtypeOf(constructor: TypeConstructor, parameter: TypeParameterDesc): Boolean
    fun isVarianceOut(type: TypeRef?): Boolean
    fun isVarianceIn(type: TypeRef?): Boolean
    fun isStarProjection(type: TypeRef?): Boolean
    fun isTypeParameter(type: TypeRef): Boolean
    fun isReified(descriptor: ClassDescriptor): Boolean
    fun isLocal(descriptor: ClassDescriptor): Boolean
    fun isInterface(parameter: TypeParameterDesc): Boolean
    fun isPrimitive(type: TypeRef): Boolean
    fun isSealed(parameter: TypeParameterDesc): Boolean
    fun isFinal(parameter: TypeParameterDesc): Boolean
    fun isStarArgument(type: TypeArgument): Boolean
    fun isEqualTypeParameter(parameter: TypeParameterDesc, parameter2: TypeParameterDesc): Boolean
}
