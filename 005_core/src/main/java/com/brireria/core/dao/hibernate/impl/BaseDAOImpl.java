/*
 * Provides generic Hibernate persistence for one entity type: CRUD through Spring's
 * HibernateTemplate, HQL lookups with one string parameter, and filtered, sorted, paged reads
 * driven by a FilterSettingsDTO. Filtered reads go through setupCriteria, which turns filter
 * conditions, incremental search text, raw SQL and sort paths into one Criteria, creating joins
 * for dotted paths via makeAlias with a shared alias map. The inner callbacks then either count
 * ids, or run a first query for ordered ids and a second, batched IN query that loads the
 * entities. Many methods retry once on transaction, connection or resource failures, and other
 * data access errors go to processAndThrowException, which always throws.
 */
package com.brireria.core.dao.hibernate.impl;

import com.brireria.core.dao.BaseDAO;
import com.brireria.core.dao.annotations.AnnotationUtils;
import com.brireria.core.dao.exception.VxSpringUncheckedException;
import com.brireria.core.dto.BaseFilterConditionDTO;
import com.brireria.core.dto.FilterSettingsDTO;
import com.brireria.core.dto.IncrementalSearchConditionDTO;
import com.brireria.core.dto.TagDefinitionDTO;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.JDBCException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.JDBCConnectionException;
import org.hibernate.impl.CriteriaImpl;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.springframework.transaction.CannotCreateTransactionException;

/**
 * Subclasses bind T to a concrete entity; the entity class and id property are resolved lazily on
 * first use and cached in the two fields below.
 */
public abstract class BaseDAOImpl<T extends Serializable> extends HibernateDaoSupport implements BaseDAO<T> {

    public static final String ORACLE_DB_PRODUCT_NAME = "Oracle";    
    
    /**
     * Slice size for id lists put into one IN restriction; Oracle rejects IN lists longer than
     * 1000 expressions, so HcFilter and HcFilterNoDistinct split their ids into slices of at most
     * this many.
     */
    public static final long MAX_EXPRESSIONS_FOR_STATEMENT = 1000;
    
    /**
     * Cache for getEntityClass; stays null until the class is first resolved.
     */
    protected Class _entityClass;
    /**
     * Cache for getIdField, filled from Hibernate class metadata.
     */
    protected String _idField;
    
    /**
     * Created per instance from getClass(), so log output carries the concrete subclass name.
     */
    protected Logger logger = Logger.getLogger(this.getClass());

    /**
     * Errors are translated through processAndThrowException with no retry, unlike getAll or save.
     */
    public void delete(T entity) {
    	
    	try {
    		this.getHibernateTemplate().delete(entity);
    	} catch(DataAccessException dae) {
    		processAndThrowException(dae);
    	}
    	
    }

    /**
     * Loads every row of the entity class. Transaction-creation and resource failures get exactly
     * one retry; a failure during the retry is not caught and leaves the method as thrown. Any
     * other DataAccessException is translated and thrown, so the error path never returns null.
     */
    public Collection<T> getAll() {
        List<T> data = null;
        try {
            data = this.getHibernateTemplate().loadAll(this.getEntityClass());
        } catch (CannotCreateTransactionException cre) {
            cre.printStackTrace();
            data = this.getHibernateTemplate().loadAll(this.getEntityClass());
        } catch (DataAccessResourceFailureException dar) {
            dar.printStackTrace();
            data = this.getHibernateTemplate().loadAll(this.getEntityClass());
        } catch (DataAccessException dae) {
            processAndThrowException(dae);
        }
        return data;
    }
    
    /**
     * Evicts each loaded entity from the session, so later changes to them are not flushed unless
     * they are merged or saved again.
     */
    public Collection<T> getAllDetatched() {
		Collection<T> allEntities = null;
		allEntities = this.getAll();
		for (T t : allEntities) {
			this.getHibernateTemplate().evict(t);  		
		}
		return allEntities;
	}

    /**
     * HibernateTemplate.get reads the database and returns null when no row has this id; failures
     * use the same single-retry scheme as getAll.
     */
    public T getById(Long id) {
        T obj = null;
        try {
            obj = (T) this.getHibernateTemplate().get(this.getEntityClass(), id);
        } catch (CannotCreateTransactionException cre) {
            cre.printStackTrace();
            obj = (T) this.getHibernateTemplate().get(this.getEntityClass(), id);
        }catch (DataAccessResourceFailureException dar) {
		   dar.printStackTrace();
		   obj =  (T) this.getHibernateTemplate().get(this.getEntityClass(), id);
		} catch (DataAccessException dae) {
            processAndThrowException(dae);
        }
        return obj;

    }

    /* 
    * Load object from Session, without fetching it from DB
    */
    public T loadObjectFromSession(Long id) {
        // HibernateTemplate.load may hand back an uninitialized proxy instead of querying; an
        // ObjectRetrievalFailureException is only logged and turns into a null return.
        T obj = null;
        try {
            obj = (T) this.getHibernateTemplate().load(this.getEntityClass(), id);
        } catch (ObjectRetrievalFailureException ore) {
            logger.error(ore);
        }
        return obj;
    }
    
    
    
    /**
     * merge method tries to persist changes done on top of a "detatched" object - which was perhaps changed
     */
    public T merge(T entity) {
    	// The returned object is the managed copy produced by merge; the argument itself stays
    	// detached, so callers must keep using the return value.
    	T tPersisted = null;
    	try {
	    	tPersisted = (T)this.getHibernateTemplate().merge(entity);
    	} catch (DataAccessException dae) {
    		//the failure is logged and passed on, so the caller does not take the entity for saved
    		logger.error(dae);
    		throw dae;
    	}
    	return tPersisted;
    }

    /**
     * saveOrUpdate inserts a transient entity or reattaches a detached one. Besides the failures
     * retried in getAll, JDBCConnectionException also gets one retry here; a second failure
     * propagates untranslated.
     */
    public void save(T entity) {
        try {
            this.getHibernateTemplate().saveOrUpdate(entity);
        } catch (CannotCreateTransactionException cre) {
            cre.printStackTrace();
            this.getHibernateTemplate().saveOrUpdate(entity);
        } catch(JDBCConnectionException jcre) {
		    jcre.printStackTrace();
		    this.getHibernateTemplate().saveOrUpdate(entity);
		} catch (DataAccessResourceFailureException dar) {
		    dar.printStackTrace();
		    this.getHibernateTemplate().saveOrUpdate(entity);
		} catch (DataAccessException dae) {
           processAndThrowException(dae);
        }
    }

    /**
     * Same as save but returns the instance passed in, which saveOrUpdate makes persistent in
     * place; obj is only ever set to that same reference.
     */
    public T saveObject(T entity) {
        T obj = null;
        try {
            obj = entity;
            this.getHibernateTemplate().saveOrUpdate(obj);
        } catch (CannotCreateTransactionException cre) {
            cre.printStackTrace();
            obj = entity;
            this.getHibernateTemplate().saveOrUpdate(obj);
        } catch (JDBCConnectionException jcre) {
            obj = entity;
            this.getHibernateTemplate().saveOrUpdate(obj);
        } catch (DataAccessResourceFailureException dar) {
            dar.printStackTrace();
            obj = entity;
            this.getHibernateTemplate().saveOrUpdate(obj);
        } catch (DataAccessException dae) {
            processAndThrowException(dae);
        }
        return obj;
    }

    /**
     * Deletes all given entities in one template call; errors are translated without retry.
     */
    public void deleteList(Collection<T> enitites) {
    	
    	try {
    		this.getHibernateTemplate().deleteAll(enitites);
    	} catch(DataAccessException dae) {
    		processAndThrowException(dae);
    	}

    }

    /**
     * Get the entity class that this DAO works for
     * 
     * @return - {@link Class}
     */
    @SuppressWarnings("unchecked")
    protected synchronized Class getEntityClass() {
        // Walks up from the concrete class through its generic superclasses until a level is
        // parameterized with a Class argument. Example: for FooDAO extends BaseDAOImpl<Foo> the
        // first level is BaseDAOImpl<Foo> and Foo is taken; for BarDAO extends FooDAO the first
        // level is the plain class FooDAO, so the loop moves one level up and finds Foo. A
        // type-variable argument is not a Class and is skipped.
        if (_entityClass == null) {
            Type genericSuperClass = this.getClass().getGenericSuperclass();
            search:
            while (true) {
                if (genericSuperClass instanceof ParameterizedType) {
                    ParameterizedType pType = (ParameterizedType) genericSuperClass;
                    Type[] actualArgs = pType.getActualTypeArguments();
                    for (Type tp : actualArgs) {
                        if (tp instanceof Class) {
                            Class cls = (Class) tp;
                            // java.lang.Class implements Serializable, so this test passes for
                            // every Class argument and the first Class argument at the level is
                            // chosen.
                            if (cls instanceof Serializable) {
                                _entityClass = cls;
                                break search;
                            }
                        }
                    }
                }
                // not found at this level: go on with the next superclass, up to Object
                genericSuperClass = genericSuperClass instanceof ParameterizedType
                        ? ((Class) ((ParameterizedType) genericSuperClass).getRawType()).getGenericSuperclass()
                        : ((Class) genericSuperClass).getGenericSuperclass();
                // Reaching the null superclass of Object ends the walk with _entityClass still
                // null, and the next call searches again.
                if (genericSuperClass == null) {
                    break;
                }
            }
        }
        return _entityClass;
    }

    /**
     * get the distinct values of a property
     * 
     * @return {@link Collection} - the distinct values
     */
    public Collection getDistinctProperty(String property) {
        // Projects the distinct values of one property, which may be a dotted path; makeAlias adds
        // the joins, as inner joins because a DetachedCriteria gets no join type there. Retry
        // scheme as in getAll, with JDBCConnectionException retried too.
        List data = null;
        DetachedCriteria dCriteria = DetachedCriteria.forClass(this.getEntityClass());

        try {
            dCriteria.setProjection(Projections.distinct(Projections.property(property)));
            makeAlias(dCriteria, property, new HashMap<String, String>());
            data = this.getHibernateTemplate().findByCriteria(dCriteria);
        } catch (CannotCreateTransactionException cre) {
            cre.printStackTrace();
            data = this.getHibernateTemplate().findByCriteria(dCriteria);
        } catch (JDBCConnectionException jcre) {
            data = this.getHibernateTemplate().findByCriteria(dCriteria);
        } catch (DataAccessResourceFailureException dar) {
            dar.printStackTrace();
            data = this.getHibernateTemplate().findByCriteria(dCriteria);
        } catch (DataAccessException dae) {
            processAndThrowException(dae);
        }
        return data;
    }

    /**
     * Get the id field of the entity class
     * 
     * @return - {@link String}
     */
    protected synchronized String getIdField() {
        // Resolved once from the session factory's class metadata for the entity class, then
        // reused; synchronized like getEntityClass so concurrent first calls see one consistent
        // value.
        if (_idField == null) {
            _idField = getHibernateTemplate().getSessionFactory().getClassMetadata(this.getEntityClass()).getIdentifierPropertyName();
        }
        return _idField;
    }

    /**
     * method enables you to write your own HQL to get a single entity
     */
    public T findByName(final String hqlQuery, final String param) {
        // Binds param as a string at positional index 0, so hqlQuery must hold a positional
        // placeholder; returns the first row, or null when the result is empty.
        T rtnValue = null;
        try {
            rtnValue = (T) this.getHibernateTemplate().execute(new HibernateCallback<T>() {

                public T doInHibernate(Session session) throws HibernateException, SQLException {
                    T retValue = null;
                    Query query = session.createQuery(hqlQuery);
                    query.setParameter(0, param, Hibernate.STRING);
                    List<T> resultList = (List<T>) query.list();
                    if (resultList.size() > 0) {
                        retValue = resultList.get(0);
                    }
                    return retValue;
                }
            });
        } catch (DataAccessException dae) {
            processAndThrowException(dae);
        }
        return rtnValue;
    }

    /**
     * method enables you to write your own HQL to get a collection of entity
     */
    public List<T> findCollectionByName(final String hqlQuery, final String param) {
        // Same binding as findByName but returns the whole result list, which is empty rather than
        // null when nothing matches.
        List<T> rtnList = null;
        try {
            rtnList = (List<T>) this.getHibernateTemplate().execute(new HibernateCallback() {

                public List<T> doInHibernate(Session session) throws HibernateException, SQLException {
                    Query query = session.createQuery(hqlQuery);
                    query.setParameter(0, param, Hibernate.STRING);
                    return (List<T>) query.list();
                }
            });
        } catch (DataAccessException dae) {
            processAndThrowException(dae);
        }
        return rtnList;
    }

    /**
     * Hibernate callback returning the ids of the filtered entities
     * 
     * @See org.springframework.orm.hibernate3.HibernateCallback
     */
     private class HcIdsGetter implements HibernateCallback<Collection<Long>> {
        /**
         * Builds the filter criteria on the outer DAO's cached _entityClass and replaces the
         * projection with the entity id, so the result is every matching id, unpaged and unsorted;
         * getFilteredIds calls getEntityClass first, which fills that cache.
         */
        protected FilterSettingsDTO filterSettings;
        protected Class entityClass;
        
        public HcIdsGetter(FilterSettingsDTO filterSettings, Class entityClass) {
            this.filterSettings = filterSettings;
            this.entityClass = entityClass; 
        }
        /* (non-Javadoc)
         * @see org.springframework.orm.hibernate3.HibernateCallback#doInHibernate(org.hibernate.Session)
         */
        public Collection<Long> doInHibernate(Session session) throws HibernateException, SQLException {
            
            Criteria c = setupCriteria(session, _entityClass, filterSettings);
            c.setProjection(Projections.id());
            return c.list();
            
            
        }
        
    }
    
    
    /**
     *  Hibernate callback class for filtering entities
     * 
     * @See org.springframework.orm.hibernate3.HibernateCallback
     */
    public class HcFilter implements HibernateCallback {

        /**
         * Two-phase filtered read: a first query yields distinct ids in sort order with paging
         * applied, then one query per slice of ids loads the entities in that same order.
         */
        protected FilterSettingsDTO filterSettings;
        protected Class entityClass;
        /**
         * Identifier property used for the distinct projection, the IN lists and the tie-breaking
         * order.
         */
        protected  String idProperty;

        public HcFilter(FilterSettingsDTO filterSettings, Class entityClass, String idProperty) {
            super();
            this.filterSettings = filterSettings;
            this.entityClass = entityClass;
            this.idProperty = idProperty; 
        }

        /**
         * True when property is the primary sort key or one of the additional sort keys;
         * getAdditionalSorting may be null.
         */
        protected boolean isSortedBy(String property) {
            if (StringUtils.equals(property, filterSettings.getSortBy())) {
                return true;
            }
            if (filterSettings.getAdditionalSorting() != null && filterSettings.getAdditionalSorting().contains(property)) {
                return true; 
            }
            return false;
        }
        
        public Object doInHibernate(Session session) throws HibernateException, SQLException {

            logger.debug("Filter, start_row=" + filterSettings.getFirstResult() + " max_res=" + filterSettings.getMaxResults() + " sortBy= "
                    + filterSettings.getSortBy());

            // builds the Criteria object
            Criteria c = setupCriteria(session, _entityClass, filterSettings);

            // Paging is set on the id query, so first and max results count distinct ids rather
            // than joined rows; a null or zero max means no limit.
            if (filterSettings.getFirstResult() != null)
                c.setFirstResult(filterSettings.getFirstResult());
            if (filterSettings.getMaxResults() != null && filterSettings.getMaxResults() != 0) {
                c.setMaxResults(filterSettings.getMaxResults());
            }

            //get ids
            ProjectionList projection = Projections.projectionList();
            // The distinct id leads the projection and the sort columns follow it, because a
            // SELECT DISTINCT can only be ordered by columns it selects.
            projection.add(Projections.distinct(Projections.property(idProperty)));
            
            //sort
            if (filterSettings.getSortBy() != null) {
                projection.add(Projections.property(filterSettings.getSortBy())); 
                if (filterSettings.isSortAsc())
                    c.addOrder(Order.asc(filterSettings.getSortBy()));
                else
                    c.addOrder(Order.desc(filterSettings.getSortBy()));
            }
            
            //more sort      
            if (filterSettings.getAdditionalSorting() != null) {
                for (String prop : filterSettings.getAdditionalSorting()) {
                    projection.add(Projections.property(prop));
                    // Additional sort keys are always ascending in this callback, whatever
                    // isSortAsc returns.
                    c.addOrder(Order.asc(prop));
                }
                
            }
            
            c.setProjection(projection); 
            // The id is appended as the last sort key unless it already is the primary one, so
            // rows with equal sort values keep a fixed order between pages.
            if (!StringUtils.equals(idProperty, filterSettings.getSortBy())) {
                c.addOrder(Order.asc(idProperty));
            }
            
            List idsList = c.list();
            ArrayList ids = new ArrayList();
            List retVal = new ArrayList();
            
            int count = 0;
            for (Object o : idsList) {
                // With several projected columns each row is an Object[] whose first element is
                // the id; a one-column projection yields the id itself.
                if (o instanceof Object[]) {
                    ids.add(((Object[])o)[0]); 
                } else {
                    ids.add(o); 
                }
                
                //not more than the oracle limit
                count++;
                // Example: 2,500 ids are loaded as slices of 1,000, 1,000 and 500. Each slice is a
                // consecutive run of the sorted id list and getDistinctEntites reapplies the same
                // order, so concatenating the slices keeps the overall order.
                if (count == MAX_EXPRESSIONS_FOR_STATEMENT) {
                    retVal.addAll(getDistinctEntites(ids, session));
                    ids.clear();
                    count = 0; 
                }
                
                
            }
            
            // Loads the last partial slice; an empty id result skips the second query and returns
            // an empty list.
            if (!ids.isEmpty()) {
                retVal.addAll(getDistinctEntites(ids, session));
            }
            
            return retVal;
        }        
        
        /**
         * DISTINCT_ROOT_ENTITY collapses duplicate roots produced by joins. A fresh alias map is
         * used because this is a new Criteria; only the primary sort path gets aliases, while
         * additional sort keys are ordered without creating joins.
         */
        protected List getDistinctEntites(ArrayList ids, Session session) {
            Criteria distinctFetch = session.createCriteria(entityClass);
            distinctFetch.add(Restrictions.in(idProperty,  ids));
            distinctFetch.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
            
            if (filterSettings.getSortBy() != null) {
                makeAlias(distinctFetch, filterSettings.getSortBy(),
                        new HashMap<String, String>());
                if (filterSettings.isSortAsc()) {
                    distinctFetch.addOrder(Order.asc(filterSettings.getSortBy()));
                } else {
                    distinctFetch.addOrder(Order.desc(filterSettings.getSortBy()));
                }
            }
            
            if (filterSettings.getAdditionalSorting() != null) {
                for (String addSort : filterSettings.getAdditionalSorting()) {
                    distinctFetch.addOrder(Order.asc(addSort));    
                }
            }
            
            if (!StringUtils.equals(idProperty, filterSettings.getSortBy())) { 
                distinctFetch.addOrder(Order.asc(idProperty));
            }
            return distinctFetch.list();
        }
         
        /**
         * Simpler slice fetch: no distinct transformer, no aliases and no id tie-break, ordered by
         * the primary sort key only.
         */
        protected List getEntites(List ids, Session session) {
            Criteria distinctFetch = session.createCriteria(entityClass);
            distinctFetch.add(Restrictions.in(idProperty,  ids));
            
            if (filterSettings.getSortBy() != null) {
                if (filterSettings.isSortAsc()) {
                    distinctFetch.addOrder(Order.asc(filterSettings.getSortBy()));
                } else {
                    distinctFetch.addOrder(Order.desc(filterSettings.getSortBy()));
                }
            }
                       
            return distinctFetch.list();
        }
        
    }

    
    /**
     * HcFilter - based hibernate callback
     * 
     * @See org.springframework.orm.hibernate3.HibernateCallback
     */
    protected class HcFilterNoDistinct extends HcFilter {

        public HcFilterNoDistinct(FilterSettingsDTO dto, Class entityClass, String idProperty) {
            super(dto, entityClass, idProperty);
        }

        /**
         * Like HcFilter, but the id query projects the id without DISTINCT and without the sort
         * columns, so an entity matched through several joined rows can appear more than once;
         * each slice is reordered with the exact Order objects collected on the id query.
         */
        public Object doInHibernate(Session session) throws HibernateException, SQLException {

            logger.debug("Filter (no distinct), start_row=" + filterSettings.getFirstResult() + " max_res=" + filterSettings.getMaxResults() + " sortBy= "
                    + filterSettings.getSortBy());

            // builds the Criteria object
            boolean anyLimit = false;
            Criteria c = setupCriteria(session, _entityClass, filterSettings);

            // Unlike HcFilter, a first result of 0 is not set; anyLimit records whether any paging
            // applies at all.
            if (filterSettings.getFirstResult() != null && filterSettings.getFirstResult() != 0) {
                c.setFirstResult(filterSettings.getFirstResult());
                anyLimit = true;
            }
            if (filterSettings.getMaxResults() != null && filterSettings.getMaxResults() != 0) {
                c.setMaxResults(filterSettings.getMaxResults());
                anyLimit = true;
            }

            //get ids
            ProjectionList projection = Projections.projectionList();
            projection.add(Projections.id());
            
            //order by
            if (filterSettings.getSortBy() != null) {
                if (filterSettings.isSortAsc())
                    c.addOrder(Order.asc(filterSettings.getSortBy()));
                else
                    c.addOrder(Order.desc(filterSettings.getSortBy()));
            }
            
         // add additional order if needed
            if (filterSettings.getAdditionalSorting() != null && !filterSettings.getAdditionalSorting().isEmpty()) {
                // Here additional sort keys follow the direction given by isSortAsc.
                for (String addSort : filterSettings.getAdditionalSorting()) {
                    if (filterSettings.isSortAsc()) {
                        c.addOrder(Order.asc(addSort));    
                    } else {
                        c.addOrder(Order.desc(addSort));
                    }
                }
            }
             
            // Only paged queries get the id tie-break, and only when the id is not already a sort
            // key, so pages cut through equal sort values stay stable; its direction follows
            // isSortAsc.
            if (anyLimit) {
                //need unique ordering
                if (!isSortedBy(idProperty)) {
                    if (filterSettings.isSortAsc()) {
                        c.addOrder(Order.asc(idProperty));
                    } else {
                        c.addOrder(Order.desc(idProperty));
                    }
                }
            }
            
            
            
            
            
            c.setProjection(projection); 
            
            // A null result becomes a new empty list and an empty result is returned as is, so no
            // slice query runs without ids.
            List idsList = c.list();
            if(idsList == null) {
            	return new ArrayList();
            }
            else if(idsList.isEmpty()) {
            		return idsList;
            	}
            List ids = new ArrayList();
            List retVal = new ArrayList();
            
            int count = 0;
            for (Object o : idsList) {
                if (o instanceof Object[]) {
                    ids.add(((Object[])o)[0]); 
                } else {
                    ids.add(o); 
                }
                
                //not more than the oracle limit
                count++;
                if (count == MAX_EXPRESSIONS_FOR_STATEMENT) {
                    // iterateOrderings is called afresh for each slice because an Iterator is used
                    // up once read; the cast requires the Criteria to be Hibernate's CriteriaImpl.
                    retVal.addAll(getEntites(ids, session, ((CriteriaImpl)c).iterateOrderings()));
                    ids.clear();
                    count = 0; 
                }
            }
            
            if (!ids.isEmpty()) {
                retVal.addAll(getEntites(ids, session, ((CriteriaImpl)c).iterateOrderings()));
            }
            
            return retVal;
        }        
        
        /**
         * Loads one slice by an IN restriction on the id property, without DISTINCT_ROOT_ENTITY,
         * ordered by the same Order objects the id query used, tie-break included.
         */
        protected List getEntites(List ids, Session session, Iterator<CriteriaImpl.OrderEntry> iterOrderings) {
            Criteria distinctFetch = session.createCriteria(entityClass);
            distinctFetch.add(Restrictions.in(idProperty,  ids));
            // the orderings may name nested paths, whose joins this criteria needs as well
            HashMap<String, String> aliases = new HashMap<String, String>();
            if (filterSettings.getSortBy() != null) {
                makeAlias(distinctFetch, filterSettings.getSortBy(), aliases);
            }
            if (filterSettings.getAdditionalSorting() != null) {
                for (String addSort : filterSettings.getAdditionalSorting()) {
                    makeAlias(distinctFetch, addSort, aliases);
                }
            }
            
            while (iterOrderings.hasNext()) {
                distinctFetch.addOrder(iterOrderings.next().getOrder());
            }
            
            return distinctFetch.list();
        }
    }

    
    
    
    
    /**
     * HcCounter - based hibernate callback for counting
     * 
     * @See org.springframework.orm.hibernate3.HibernateCallback
     */
    public class HcCounter implements HibernateCallback {
        /**
         * Counts filter matches; the callback returns a one-element list that getCountFromResult
         * converts.
         */
        protected FilterSettingsDTO filterSettings;
        protected Class entityClass;
        protected String idProperty;

        public HcCounter(FilterSettingsDTO filterSettings, Class entityClass, String idProperty) {
            this.filterSettings = filterSettings;
            this.entityClass = entityClass;
            this.idProperty = idProperty; 
        }
        
        public Object doInHibernate(Session session) throws HibernateException, SQLException {
            Criteria c = setupCriteria(session, _entityClass, filterSettings);
            // countDistinct on the id counts each matching entity once even when joins to nested
            // paths repeat its row.
            c.setProjection(Projections.countDistinct(idProperty));
            
            return c.list();
        }        
    }

    /**
     * HcCounter - based hibernate call back for counting
     * without distinct
     * 
     * @See org.springframework.orm.hibernate3.HibernateCallback
     */
    public class HcCounterNoDistinct extends HcCounter {

        public HcCounterNoDistinct(FilterSettingsDTO dto, Class entityClass, String idProperty) {
            super(dto, entityClass, idProperty);
        }
        
        /**
         * A plain count of the id counts joined rows, so an entity matched through several joined
         * rows is counted more than once.
         */
        public Object doInHibernate(Session session) throws HibernateException, SQLException {
            Criteria c = setupCriteria(session, _entityClass, filterSettings);
            c.setProjection(Projections.count(idProperty));
            
            return c.list();
        }        
    }

    
    
    
    /**
     * Runs HcIdsGetter with no error translation or retry; getEntityClass is evaluated first,
     * which fills the _entityClass cache the callback reads.
     */
    public Collection<Long> getFilteredIds(FilterSettingsDTO filterSettings) {
        
        HcIdsGetter hcIdsGetter = new HcIdsGetter(filterSettings, this.getEntityClass());
        return this.getHibernateTemplate().executeFind(hcIdsGetter);
    }
    
    /**
     * The noDistinct path catches every exception, logs it and translates it without retry; the
     * distinct path retries once on transaction, connection and resource failures and translates
     * other data access errors. In both paths getEntityClass and getIdField run before the
     * callback, filling the caches the callbacks read.
     */
    public Collection<T> getFiltered(FilterSettingsDTO filterSettings, boolean noDistinct) {
        List data = null;
        if (noDistinct) {
            try {
                HcFilterNoDistinct hcFilter = new HcFilterNoDistinct(filterSettings, this.getEntityClass(), this.getIdField());
                data = this.getHibernateTemplate().executeFind(hcFilter);
            } catch (Exception e) {
                logger.error("Exception found when running hibernate query", e);
                processAndThrowException(e);
            }
            return data;
        }
        try {
            HcFilter hcFilter = new HcFilter(filterSettings, this.getEntityClass(), this.getIdField());
            data = this.getHibernateTemplate().executeFind(hcFilter);
        } catch (CannotCreateTransactionException cre) {
            cre.printStackTrace();
            HcFilter hcFilter = new HcFilter(filterSettings, this.getEntityClass(), this.getIdField());
            data = this.getHibernateTemplate().executeFind(hcFilter);
        } catch (JDBCConnectionException jcre) {
            HcFilter hcFilter = new HcFilter(filterSettings, this.getEntityClass(), this.getIdField());
            data = this.getHibernateTemplate().executeFind(hcFilter);
        } catch (DataAccessResourceFailureException dar) {
            dar.printStackTrace();
            HcFilter hcFilter = new HcFilter(filterSettings, this.getEntityClass(), this.getIdField());
            data = this.getHibernateTemplate().executeFind(hcFilter);
        } catch (DataAccessException dae) {
            processAndThrowException(dae);
        }
        return data;
    }
    
    /**
     * Defaults to the distinct two-phase read.
     */
    public Collection<T> getFiltered(FilterSettingsDTO filterSettings) {
        return getFiltered(filterSettings, false); 
    }

    /**
     * Defaults to counting distinct ids.
     */
    public Integer getCount(FilterSettingsDTO filterSettings) {
        return getCount(filterSettings, false);
    }
    
    /**
     * Mirrors getFiltered's error handling: catch-all translation for the plain count, one retry
     * on transient failures for the distinct count.
     */
    public Integer getCount(FilterSettingsDTO filterSettings, boolean noDistinct) {
        Integer count = null;
        if (noDistinct) {
            try {
                HcCounter hcCounter = new HcCounterNoDistinct(filterSettings, this
                        .getEntityClass(), this.getIdField());
                count = getCountFromResult(this.getHibernateTemplate().executeFind(hcCounter));
            } catch (Exception e) {
                logger.error("Exception in getCount function", e);
                processAndThrowException(e);
            }
        } else {
            try {
                    HcCounter hcCounter = new HcCounter(filterSettings, this.getEntityClass(), this.getIdField());
                    
                    count = getCountFromResult(this.getHibernateTemplate().executeFind(hcCounter));
            } catch (CannotCreateTransactionException cre) { 
                cre.printStackTrace();
                HcCounter hcFilter = new HcCounter(filterSettings, this.getEntityClass(), this.getIdField());
                
                count = getCountFromResult(this.getHibernateTemplate().executeFind(hcFilter));
            } catch (JDBCConnectionException jcre) {
                jcre.printStackTrace();
                HcCounter hcFilter = new HcCounter(filterSettings, this.getEntityClass(), this.getIdField());
                
                count = getCountFromResult(this.getHibernateTemplate().executeFind(hcFilter));
            } catch (DataAccessResourceFailureException dar) {
                dar.printStackTrace();
                HcCounter hcFilter = new HcCounter(filterSettings, this.getEntityClass(), this.getIdField());
                
                count = getCountFromResult(this.getHibernateTemplate().executeFind(hcFilter));
            } catch (DataAccessException dae) {
                logger.error("Exception in getCount function", dae); 
                processAndThrowException(dae);
            }
        }
        
        return count; 
    }

    /**
     * Turns the count result into an Integer: an empty list counts as 0, a Long is narrowed with
     * intValue, so values beyond the int range wrap, and any other value is cast to Integer.
     */
    protected Integer getCountFromResult(List l) {
        Integer retVal;
        if (l.isEmpty()) {
            retVal = 0;
        } else {
            Object o = l.get(0);
            if (o instanceof Long) {
                retVal = ((Long)o).intValue();
            } else {
                retVal = (Integer)o;
            }
        }
        
        return retVal;
    }
    
    public void evictFromSession(T entity) {
    	 // Uses the session from getSession() directly instead of the template, so errors here are
    	 // not translated.
    	 this.getSession().evict(entity);
	}

    
    /**
     * method enables you to write your own HQL to get a collection of entity
     */
    public List<T> findById(final String hqlQuery, final String param) {
        // Runs the given HQL with param bound as a string at position 0 and returns all rows, the
        // same as findCollectionByName.
        List<T> rtnList = null;
        try {
            rtnList = (List<T>) this.getHibernateTemplate().execute(new HibernateCallback() {

                public Object doInHibernate(Session session) throws HibernateException, SQLException {
                    Query query = session.createQuery(hqlQuery);
                    query.setParameter(0, param, Hibernate.STRING);
                    return query.list();
                }
            });
        } catch (DataAccessException dae) {
            processAndThrowException(dae);
        }
        return rtnList;
    }
    
    /**
     * method will flush session 
     */
    public void sessionFlush() {
    	try {
    		// Sends the session's pending inserts, updates and deletes to the database now, so
    		// constraint errors raised by the flush reach processAndThrowException here.
    		this.getHibernateTemplate().flush();
    	} catch (DataAccessException dae) {
    		processAndThrowException(dae);
    	}
    }
    
    
    /**
     * method will clear session 
     */
    public void clearSession() {
    	try {
    		// Clearing detaches every entity loaded in the session and drops changes not yet
    		// flushed.
    		this.getHibernateTemplate().clear();
    	} catch (DataAccessException dae) {
    		processAndThrowException(dae);
    	}
    }
    
    
    public synchronized void makeSortingAlias(Criteria c, String property, HashMap<String, String> addAlias) {
       
        // Separate entry point for sort paths; it does exactly what makeAlias does.
        makeAlias(c, property, addAlias);
    }
    
    public synchronized void makeAlias(Object o, String property, HashMap<String, String> addAlias) {
        
        // Creates one alias per association segment of a dotted path and leaves the last segment
        // as the property. Example: "a.b.c" creates alias "a" for path "a", then alias "b" for
        // path "a.b", and stops at "c". addAlias maps each created path to its alias, so a path
        // already joined on the same criteria is not aliased twice, which Hibernate would reject.
        String f = property;
        String parentAlias = "";

        String joinSlice = "";
        int i = -1;
        do {
            String newAlias;
            i = f.indexOf(".");
            //nothing to join
            if (i == -1) {
                break; 
            }
            
            // The segment before the next dot serves both as the path part and as the new alias
            // name.
            joinSlice = f.substring(0, i);
            
            // parentAlias is empty only for the first segment, so each later path is built from
            // the alias of the segment before it.
            if (parentAlias != "") {
                newAlias = parentAlias + "." + joinSlice;
            } else {
                newAlias = joinSlice;
            }
            
            if (!addAlias.containsKey(newAlias)) {
                
                // Criteria aliases use a left outer join, so entities with a null association
                // still match; DetachedCriteria aliases use Hibernate's default inner join.
                if (o instanceof Criteria) {
                    ((Criteria)o).createAlias(newAlias, joinSlice, CriteriaSpecification.LEFT_JOIN);
                } else if (o instanceof DetachedCriteria) {
                    ((DetachedCriteria)o).createAlias(newAlias, joinSlice);
                }

                addAlias.put(newAlias, joinSlice);
            }
            //as now the parent
            parentAlias = joinSlice;
            
            
            // Drops the consumed segment and its dot; a path ending in a dot leaves an empty
            // remainder, on which the next pass stops.
            if (i+1 < f.length()) {
                f = f.substring(i+1);
            } else {
                f = ""; 
            }
            
            
        }  while (i != -1);
        
    }
    
    
    public Criteria setupCriteria(Session s, Class entityClass, FilterSettingsDTO filterSettings) {
        // Overload with a fresh alias map, so each call builds an independent Criteria.
        return setupCriteria(s, entityClass, filterSettings, new HashMap<String,String>());
    }
    
    /**
     * builds a Criteria object from FilterSettingsDTO
     * 
     * @param s
     *            - the current Session
     * @param entityClass
     *            - the entity class
     * @return - {@link Criteria}
     */
    protected Criteria setupCriteria(Session s, Class entityClass, FilterSettingsDTO filterSettings, HashMap<String, String> aliases) {
        // Restrictions are added in order: filter conditions, incremental search, raw SQL; sort
        // paths only get aliases here, and the callers add the orders themselves.
        Criteria c = s.createCriteria(entityClass);
        String fieldName = "";

        if (filterSettings.getFilterConditions() != null) {
            for (BaseFilterConditionDTO aCondition : filterSettings.getFilterConditions()) {

                logger.debug("new condition:" + aCondition.getDataField() + " (" + aCondition.getOperator() + ") " + aCondition.getValue());

                //add prolog
                fieldName = aCondition.getDataField();
                // The same alias map serves all conditions, search fields and sort paths of this
                // criteria, so a path used several times is joined once.
                makeAlias(c, fieldName, aliases);
                
                // add condition
                if (aCondition.getOperator() == BaseFilterConditionDTO.EQ) {
                    c.add(Restrictions.eq(aCondition.getDataField(), aCondition.getValue()));
                } else if (aCondition.getOperator() == BaseFilterConditionDTO.GT) {
                    c.add(Restrictions.gt(aCondition.getDataField(), aCondition.getValue()));
                } else if (aCondition.getOperator() == BaseFilterConditionDTO.GT_OR_EQ) {
                    c.add(Restrictions.ge(aCondition.getDataField(), aCondition.getValue()));
                } else if (aCondition.getOperator() == BaseFilterConditionDTO.IS_NOT_NULL) {
                    c.add(Restrictions.isNotNull(aCondition.getDataField()));
                } else if (aCondition.getOperator() == BaseFilterConditionDTO.IS_NULL) {
                    c.add(Restrictions.isNull(aCondition.getDataField()));
                } else if (aCondition.getOperator() == BaseFilterConditionDTO.LT) {
                    c.add(Restrictions.lt(aCondition.getDataField(), aCondition.getValue()));
                } else if (aCondition.getOperator() == BaseFilterConditionDTO.LT_OR_EQ) {
                    c.add(Restrictions.le(aCondition.getDataField(), aCondition.getValue()));
                } else if (aCondition.getOperator() == BaseFilterConditionDTO.NO_EQ) {
                    c.add(Restrictions.ne(aCondition.getDataField(), aCondition.getValue()));
                } else if (aCondition.getOperator() == BaseFilterConditionDTO.STRING_CONTAINS) {
                    // Contains and starts-with wrap the value in % wildcards; getValue must be
                    // non-null since toString is called on it.
                    c.add(Restrictions.like(aCondition.getDataField(), '%' + aCondition.getValue().toString() + '%'));
                } else if (aCondition.getOperator() == BaseFilterConditionDTO.STRING_STARTS) {
                    c.add(Restrictions.like(aCondition.getDataField(), aCondition.getValue().toString() + '%'));
                } else if (aCondition.getOperator() == BaseFilterConditionDTO.IN) {
                    List terms = new ArrayList();
                    // A value that is not a Collection adds no restriction at all for IN.
                    Object obj = aCondition.getValue();
                    if (obj instanceof Collection) {
                    	Collection tmpTerms = (Collection) obj;
                    	if (tmpTerms != null && tmpTerms.size() > 0) {
                    		c.add(Restrictions.in(aCondition.getDataField(), tmpTerms));
                    	} else {
                    		//no values for in, we should return nothing in this case
                    		//using ORACLE 1=0 (always FALSE)
                    		c.add(Restrictions.sqlRestriction("(1=0)"));
                    	}
                    }
                    
                } else if (aCondition.getOperator() == BaseFilterConditionDTO.NOT_IN) {
                    List terms = new ArrayList();
                    // As with IN, a value that is not a Collection adds no restriction for NOT_IN.
                    Object obj = aCondition.getValue();
                    if (obj instanceof Collection) {
                    	Collection tmpTerms = (Collection) obj;
                    	if (tmpTerms != null && tmpTerms.size() > 0) {
                    		c.add(Restrictions.not(Restrictions.in(aCondition.getDataField(), tmpTerms)));
                    	}  else {
                    		//no values for not in, we should return everything in this case
                    		//using ORACLE 1=1 (always TRUE)
                    		c.add(Restrictions.sqlRestriction("(1=1)"));
                    	}
                    }
                } else if (aCondition.getOperator() == BaseFilterConditionDTO.TAGGED_WITH) {
                	// since we are in tagIn it is possible we have multiple tags
                	//then sample query will look like this
                	//exists (select * from TAG tr where tr.CLIENT_ID = this_.ID and (tr.VALUE = 'IL' OR tr.VALUE is null) and tr.name = 'CLIENT_TYPE') 
                	String prefix = AnnotationUtils.getTagTableFkColumn(entityClass);
                	// prefix is the TAG table's foreign key column for this entity. c.getAlias()
                	// plus "_" gives the SQL alias Hibernate uses for the root table, "this_" for
                	// the default alias, so the subquery correlates with the outer row's ID; tag
                	// value and name are bound as parameters.
                	if (aCondition.getValue() instanceof TagDefinitionDTO) {
                		TagDefinitionDTO tagDefinition = (TagDefinitionDTO) aCondition.getValue();
                		String orNullSnippet = "";
                		// A null or empty tag value also matches tags whose VALUE is NULL; the
                		// bound null itself matches nothing, since SQL equality with NULL is never
                		// true.
                		if ((tagDefinition.getTagValue() == null) || tagDefinition.getTagValue().equals("")) {
                			orNullSnippet = " OR tr.VALUE is null";
                		}
                		c.add(Restrictions.sqlRestriction(" exists (select * from TAG tr where tr."+ prefix +" = " + c.getAlias() + "_.ID and (tr.VALUE = ?" + orNullSnippet + ") and tr.NAME = ?) ",
                				new Object[] { tagDefinition.getTagValue(), tagDefinition.getTagName() },
                				new org.hibernate.type.Type[] { Hibernate.STRING, Hibernate.STRING }));
                	} else if (aCondition.getValue() instanceof Collection) {
                		Collection<TagDefinitionDTO> tagDtos = (Collection<TagDefinitionDTO>) aCondition.getValue();
                		StringBuilder tagSb = new StringBuilder();
                		List<Object> tagValues = new ArrayList<Object>();
                		List<org.hibernate.type.Type> tagTypes = new ArrayList<org.hibernate.type.Type>();
                		boolean firstInGroup = true;
                		tagSb.append("(");
                		// Each tag adds one EXISTS clause, joined by OR, with its value and name
                		// appended to the parameter lists in that order to match the clause's two
                		// placeholders; three tags give three clauses and six parameters.
                		for (TagDefinitionDTO aTag : tagDtos) {
                			if (firstInGroup == false) {
                				tagSb.append(" or ");
                			}
                			String orNullSnippet = "";
                    		if ((aTag.getTagValue() == null) || aTag.getTagValue().equals("")) {
                    			orNullSnippet = " OR tr.VALUE is null";
                    		}
                			tagSb.append("exists (select * from TAG tr where tr." + prefix + " = " + c.getAlias() + "_.ID and (tr.VALUE = ?" + orNullSnippet + ") and tr.NAME = ?) ");
                			tagValues.add(aTag.getTagValue());
                			tagValues.add(aTag.getTagName());
                			tagTypes.add(Hibernate.STRING);
                			tagTypes.add(Hibernate.STRING);
                			firstInGroup = false;
                		}

                		tagSb.append(")");
                		// an object passes when it carries any of the tags; no tags, no restriction
                		if (!firstInGroup) {
                			c.add(Restrictions.sqlRestriction(tagSb.toString(), tagValues.toArray(),
                					tagTypes.toArray(new org.hibernate.type.Type[tagTypes.size()])));
                		}
                	}
                } 
            }
        }

        IncrementalSearchConditionDTO incSearchCond = filterSettings.getIncrementalSearchCondition();
        if (incSearchCond != null) {
            Disjunction disjunction = Restrictions.disjunction();
            // All search fields go into one disjunction, so a row matches when any field contains
            // the text; the text is wrapped in % on both sides and ignoreCase makes the LIKE
            // case-insensitive.
            String searchValue = '%' + incSearchCond.getSearchText() + '%';

            if (incSearchCond.getSearchFields() != null && searchValue != null) {
                for (String field : incSearchCond.getSearchFields()) {
                    //add prolog
                    fieldName = field;
                    makeAlias(c, fieldName, aliases);
                    logger.debug("new LIKE condition disjunction:" + field + " ~ " + searchValue);
                    
                    // add condition
                    if (incSearchCond.getCaseSensitive()) {
                        disjunction.add(Restrictions.like(field, searchValue));
                    } else {
                        disjunction.add(Restrictions.like(field, searchValue).ignoreCase());    
                    }
                    
                }
            }
            
            c.add(disjunction);

        }

        //sql restriction
        String filterSql = filterSettings.getSqlRestriction();
        // Raw SQL from the settings is added unchanged; a null or empty string adds nothing.
        if (filterSql != null && !filterSql.equals("")) {
            c.add(Restrictions.sqlRestriction(filterSql));
        }
        
        // Sort paths get their joins here with the same alias map, so the callers' Order objects
        // on nested paths resolve against this criteria.
        if (filterSettings.getSortBy() != null) {
            makeSortingAlias(c, filterSettings.getSortBy(), aliases);
        }

        if (filterSettings.getAdditionalSorting() != null && !filterSettings.getAdditionalSorting().isEmpty()) {
            for (String addSort : filterSettings.getAdditionalSorting()) {
                makeSortingAlias(c, addSort, aliases);
            }
        }

        
        
        return c;
    }

    /**
     * Always throws. Integrity violations caused by a JDBCException become
     * VxSpringUncheckedException with the SQLException text, other integrity violations are
     * wrapped in RuntimeException, uncategorized SQL errors and all other DataAccessExceptions
     * become VxSpringUncheckedException with only the last keeping the cause, and any other
     * exception is wrapped in RuntimeException.
     */
    public void processAndThrowException(Exception exception) {
    	
    	if (exception instanceof DataAccessException) {
    		DataAccessException dae = (DataAccessException)exception;    		
    		
    		if (dae instanceof DataIntegrityViolationException) {
				if (dae.getCause() instanceof JDBCException) {
	    			JDBCException jdbce = (JDBCException) dae.getCause();
		    		throw new VxSpringUncheckedException("ERROR_CODE_DATA_INTEGRITY_EXCEPTION - DETAILS: "+ jdbce.getSQLException());
	    		} else {
		    		throw new RuntimeException(dae);
			    }
    			
    		} else if (dae instanceof UncategorizedSQLException) {
    			throw new VxSpringUncheckedException("ERROR_CODE_UNCATEGORIZED_SQL_EXCEPTION - DETAILS: "+ dae.getMessage());
    		} else {
    			throw new VxSpringUncheckedException("ERROR_CODE_UNKNOWN_ERROR - DETAILS: "+ dae.getMessage(), dae);
    		} 
    		
  
    	} else {
    		throw new RuntimeException(exception); 
    	}
    }
        	
    
    /**
     * Find object by sample (reference) criteria
     * If matched objects > 1 than returns 1st
     * If matched objects = 0 returns null
     * 
     * @param detachedCriteria
     * @return found object
     */
    protected T findSingleObjectByCriteria(DetachedCriteria detachedCriteria) {

        // No row limit is set on the criteria, so all matches are read before the first is taken.
        Collection<T> list = findObjectsByCriteria(detachedCriteria);
        T entity = null;
                
        if (list.size() > 0) {
            entity = list.iterator().next();
        }
        
        return entity;
    }

    /**
     * Find objects by sample (reference) criteria
     * 
     * @param detachedCriteria
     * @return found object
     */    
    protected Collection<T> findObjectsByCriteria(DetachedCriteria detachedCriteria) {
        Collection<T> list = new ArrayList<T>();

        try {
            // Any failure, DataAccessException included, is wrapped in a plain RuntimeException
            // rather than going through processAndThrowException; on success the template's result
            // replaces the initial empty list.
            list = this.getHibernateTemplate().findByCriteria(detachedCriteria);
            
        } catch (Exception e) {
            throw new RuntimeException(e);
        } 
        
        return list;
    }
    
}
