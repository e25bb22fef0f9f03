/*
 * Turns one StatementType plus an AbstractTable class, or a given entity, into a single SQL
 * string. Each table class referenced by the constructor, addCondition or addOrder gets one alias
 * (t1, t2, …) in tableAliases. toSql picks a builder from action: INSERT, UPDATE and CREATE_TABLE
 * read the entity's fields, DELETE uses the record id or the conditions, and SELECT combines
 * projections, every aliased table, conditions, grouping and ordering. Literal values are rendered
 * by the two toSqlValue overloads.
 */
package app.database;

import app.column.Column;
import app.data.table.AbstractTable;
import app.db.exception.WrappedDataException;
import app.db.query.ColumnPair;
import app.db.query.ComparisonOperator;
import app.db.query.Criteria;
import app.db.query.LogicalOperator;
import app.db.query.OrderBy;
import app.db.query.Projection;
import app.db.query.SortDirection;
import app.db.query.StatementType;
import app.db.query.TableMapping;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryBuilder {

	/**
	 * Criteria kept in insertion order; the connector of the first one is never written.
	 */
	private List<Criteria> conditions;
	/**
	 * When empty, SELECT writes "*".
	 */
	private List<Projection> columns;
    private List<ColumnPair> groupBy;
    /**
     * Keyed by class name, so adding the same class twice reuses one alias.
     */
    private Map<String, TableMapping> tableAliases;
    private List<OrderBy> orderBy;
    private Class<? extends AbstractTable> entityClass;
    /**
     * Supplies table name, fields and record id; the first constructor creates it up front, the
     * second takes the caller's instance.
     */
    private AbstractTable entity;
    /**
     * Fixed at construction; toSql chooses the statement kind from it alone.
     */
    private final StatementType action;

	public QueryBuilder(StatementType action, Class<? extends AbstractTable> clazz) {
		tableAliases = new HashMap<String, TableMapping>();
		this.action = action;
		conditions = new ArrayList<Criteria>();
		columns = new ArrayList<Projection>();
        orderBy = new ArrayList<OrderBy>();
        groupBy = new ArrayList<ColumnPair>();
        entityClass = clazz;
        // Creates the entity eagerly from clazz, which needs an accessible no-arg constructor. If
        // creation fails, the error is thrown.
        getEntity();
		getTableAlias(clazz);
	}

	/**
	 * The entity is used as given and is not checked against clazz.
	 */
	public QueryBuilder(StatementType action, Class<? extends AbstractTable> clazz, AbstractTable entity) {
		tableAliases = new HashMap<String, TableMapping>();
		this.action = action;
		conditions = new ArrayList<Criteria>();
		columns =new ArrayList<Projection>();
        orderBy = new ArrayList<OrderBy>();
        groupBy = new ArrayList<ColumnPair>();
        this.entity = entity;
        entityClass = clazz;
        getTableAlias(clazz);
	}

	/**
	 * The column is later written with the alias of the entity's table, e.g. "t1.name".
	 */
	public void addCondition(Class<? extends AbstractTable> entity, String column, ComparisonOperator operator, Object value) {
		TableMapping mapping = getTableAlias(entity);
		// Every condition added here is joined with AND.
		conditions.add(new Criteria(LogicalOperator.AND, column, mapping.alias, operator, value));
	}

    public void addOrder(Class<? extends AbstractTable> entity, String column, SortDirection direction) {
        TableMapping mapping = getTableAlias(entity);
        orderBy.add(new OrderBy(mapping.alias, column, direction));
    }

    /**
     * A new class gets "t" plus the map size plus one: the first gets "t1", a second distinct
     * class "t2", and a repeat returns the stored mapping. A WrappedDataException while building
     * the mapping is rethrown as a RuntimeException wrapping only its cause.
     */
    private TableMapping getTableAlias(Class<? extends AbstractTable> entity) {
		TableMapping mapping = tableAliases.get(entity.getName());
		if (mapping == null) {
			String alias = "t" + (tableAliases.size() + 1);
            try {
                mapping = new TableMapping(entity, alias);
            } catch (WrappedDataException e) {
                throw new RuntimeException(e.getCause());
            }
            tableAliases.put(entity.getName(), mapping);
		}
		return mapping;
	}

	/**
	 * Any action outside these five cases leaves sql null.
	 */
	public String toSql() {
		String sql = null;
		switch (action) {
			case SELECT:
				sql = buildSelect();
				break;
			case INSERT:
				sql = buildInsert();
				break;
			case UPDATE:
				sql = buildUpdate();
				break;
			case DELETE:
				sql = buildDelete();
				break;
			case CREATE_TABLE:
				sql = buildCreateTable();
				break;
		}
		return sql;
	}

	/**
	 * The name list and the value list walk getFields() in the same index order, so each value
	 * lines up with its column. With fields a=1 and b="x" on table T the output is "INSERT INTO
	 * T(a , b ) VALUES (1 , 'x' );".
	 */
	private String buildInsert() {
		StringBuilder builder = new StringBuilder();
		builder.append("INSERT INTO ");
		builder.append(entity.getTableName());
		builder.append("(");
		
		for (int i = 0; i < getEntity().getFields().size(); i++) {
			Column column = getEntity().getFields().get(i);
			builder.append(column.getName());
			builder.append(" ");
			if (i+1 < getEntity().getFields().size()) {
				builder.append(", ");
			}
		}
		
		builder.append(") VALUES (");
		
		for (int i = 0; i < getEntity().getFields().size(); i++) {
			Column column = getEntity().getFields().get(i);
			builder.append(toSqlValue(column));
			builder.append(" ");
			if (i+1 < getEntity().getFields().size()) {
				builder.append(", ");
			}
		}
		
		builder.append(");");
		
		return builder.toString();
	}
	
	/**
	 * Every field is written in the SET list. With a=1, b="x" and record id 5 on T this gives
	 * "Update T Set a = 1, b = 'x' WHERE recordID = 5;".
	 */
	private String buildUpdate() {
		StringBuilder builder = new StringBuilder();
		builder.append("Update ");
		builder.append(entity.getTableName());
		builder.append(" Set ");
				
		for (int i=0; i < getEntity().getFields().size(); i++) {
			Column column = getEntity().getFields().get(i);
			builder.append(column.getName());
			
			builder.append(" = ");
			builder.append(toSqlValue(column));
			if (i+1 < getEntity().getFields().size()) {
				builder.append(", ");
			}
		}
		
		builder.append(" WHERE ");
		builder.append("recordID");
		builder.append(" = ");
		// The raw record id is appended via StringBuilder.append(Object), not through toSqlValue.
		builder.append(getEntity().recordId.value);
		builder.append(";");
		
		return builder.toString();
	}
	
	/**
	 * A non-null record id wins and the conditions are ignored; otherwise the conditions form the
	 * WHERE, and with none the statement is "DELETE  FROM T;", which targets every row.
	 */
	private String buildDelete() {
		StringBuilder builder = new StringBuilder();
		builder.append("DELETE ");
		builder.append(" FROM ");
		builder.append(entity.getTableName());
		
		 if (getEntity().recordId.value != null) {
			builder.append(" WHERE ");
			builder.append("recordID");
			builder.append(" = ");
			builder.append(getEntity().recordId.value);
  		} else {
  			
  			if (!conditions.isEmpty()) {
  				builder.append(" WHERE ");
  	            Criteria criterion;
  	  
  	            for (int i = 0; i < conditions.size(); i++) {
  	                criterion = conditions.get(i);
  	  
  	                if (i != 0) {
  	                    switch (criterion.connector) { 	                    
  	                        case AND:
  	                            builder.append(" AND ");
  	                            break;
  	                        case OR:
  	                            builder.append(" OR ");
  	                            break;
  	                    }
  	                }
  	 
  	                // Columns here are written bare, without a table alias.
  	                builder.append(criterion.column);
  	             
  	                // EQUALS with null gives "col IS NULL", NOT with null gives "col IS NOT NULL",
  	                // and NOT with a value gives "col <> value".
  	                switch (criterion.operator) {
  	                	case EQUALS:
  	                        if (criterion.value == null) {
  	                            builder.append(" IS ");
  	                        } else {
  	                            builder.append(" = ");
  	                        }
  	                        break;
  	                	case NOT:
  	                		if (criterion.value == null) {
  	                            builder.append(" IS NOT ");
  	                        } else {
  	                            builder.append(" <> ");
  	                        }
  	                		break;
  	             
  	                }
  	                // With both groupBy and having set, the column name is written in place of the
  	                // value.
  	                if (criterion.groupBy != null && criterion.having != null) {
  	                    builder.append(criterion.column);
  	                } else {
  	                    builder.append(toSqlValue(criterion.value));
  	                }
  	            }
            }
  		}
		
		builder.append(";");
		
		return builder.toString();
	}
	
	/**
	 * Each field contributes its name and getSqlType() text; IF NOT EXISTS lets createTables run
	 * again against existing tables without an error.
	 */
	private String buildCreateTable() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(entity.getTableName());
		builder.append("(");
		
		for (int i = 0; i < getEntity().getFields().size(); i++) {
			Column column = getEntity().getFields().get(i);
			builder.append(column.getName());
			builder.append(" ");
			builder.append(column.getType().getSqlType());
			if (i+1 < getEntity().getFields().size()) {
	    		builder.append(", ");
	        }
		}
		
		builder.append(");");
		
		return builder.toString();
	}
	
	/**
	 * Creates the entity through the no-argument constructor on first use; any failure becomes a
	 * RuntimeException.
	 */
	private AbstractTable getEntity() {
		if (entity == null) {
			try {
				entity = entityClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return entity;
	}

	/**
	 * An aggregate wraps the aliased column, e.g. COUNT on t1.id gives "COUNT(t1.id)"; without
	 * projections "SELECT *" is used.
	 */
	private String buildSelect() {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT ");
		if (columns.isEmpty()) {
			builder.append("*");
		} else {
			for (int i = 0; i < columns.size(); i++) {
				
				Projection mapping = columns.get(i);
				if (mapping.aggregate != null) {
					switch (mapping.aggregate) {
						case MAX:
							builder.append("MAX(");
							break;
						case MIN:
							builder.append("MIN(");
							break;
						case SUM:
							builder.append("SUM(");
							break;
						case COUNT:
							builder.append("COUNT(");
							break;
					}
				}
				
				builder.append(mapping.table.alias);
				builder.append(".");
				builder.append(mapping.columnName);
				
				if (mapping.aggregate != null) {
					builder.append(")");
				}
                if (i+1 < columns.size()) {
                    builder.append(", ");
                }
			}
		}
		
		builder.append(" FROM ");
		
		int i = 0;
		// Every aliased table is listed in FROM with a comma, so several classes give a cross
		// product unless conditions link them; the order is the HashMap's iteration order, not the
		// order in which classes were added.
		List<TableMapping> mappings = new ArrayList<TableMapping>(tableAliases.values());
		while (i < tableAliases.size()) {
			TableMapping mapping = mappings.get(i);
			builder.append(mapping.entity.getTableName());
			builder.append(" ");
			builder.append(mapping.alias);
            if (i+1 < tableAliases.size()) {
                builder.append(", ");
            }
			i++;
		}
        if (!conditions.isEmpty()) {
            builder.append(" WHERE ");
            Criteria criterion;
  
            for (int j = 0; j < conditions.size(); j++) {
                criterion = conditions.get(j);
  
                if (j != 0) {
                    switch (criterion.connector) {
                        case AND:
                            builder.append(" AND ");
                            break;
                        case OR:
                            builder.append(" OR ");
                            break;
                    }
                }
  
                // NOT with a value puts " NOT " before the column, so value 5 on t1.qty gives "NOT
                // t1.qty = 5", while NOT with null gives "t1.qty IS NOT NULL".
                switch (criterion.operator) {
                    case NOT:
                        if (criterion.value != null) {
                            builder.append(" NOT ");
                        }
                        break;
                }
                builder.append(criterion.tableAlias);
                builder.append(".");
                builder.append(criterion.column);
  
                switch (criterion.operator) {
                    case EQUALS:
                        if (criterion.value == null) {
                            builder.append(" IS ");
                        } else {
                            builder.append(" = ");
                        }
                        break;
                    case NOT:
                        if (criterion.value == null) {
                            builder.append(" IS NOT ");
                        } else {
                            builder.append(" = ");
                        }
                        break;
                }
                if (criterion.groupBy != null && criterion.having != null) {
                    builder.append(criterion.tableAlias);
                    builder.append(".");
                    builder.append(criterion.column);
                } else {
                    builder.append(toSqlValue(criterion.value));
                }
            }
        }
        if (!groupBy.isEmpty()) {
            builder.append(" GROUP BY ");
            ColumnPair groupColumn;


            // Each grouping is written as sourceColumn, a dot, then targetColumn.
            for (int j = 0; j < groupBy.size(); j++) {
                groupColumn = groupBy.get(j);
                builder.append(groupColumn.sourceColumn);
                builder.append(".");
                builder.append(groupColumn.targetColumn);
                if (j + 1 < groupBy.size()) {
                    builder.append(", ");
                }
            }
        }
        if (!orderBy.isEmpty()) {
            builder.append(" ORDER BY ");
            OrderBy order;


            // Entries join with commas in the order added, e.g. "t1.name ASC, t2.id DESC".
            for (int j = 0; j < orderBy.size(); j++) {
                order = orderBy.get(j);
                builder.append(order.alias);
                builder.append(".");
                builder.append(order.column);
                switch (order.direction) {
                    case ASC:
                        builder.append(" ASC");
                        break;
                    case DESC:
                        builder.append(" DESC");
                        break;
                }
                if (j + 1 < orderBy.size()) {
                    builder.append(", ");
                }
            }
        }
		return builder.toString();
	}

	/**
	 * Booleans become 1 or 0, Integer and Double use toString, and Dates become epoch
	 * milliseconds, e.g. "O'Brien" gives "'O''Brien'". Any other type, such as Long, returns null.
	 */
	public String toSqlValue(Object o) {
		if (o == null) {
            return "NULL";
        } else if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue() ? "1" : "0";
        } else if ((o instanceof Integer || o instanceof Double)) {
        		return o.toString();
        } else if (o instanceof String) {
            // single quotes are doubled so the value cannot end the literal
            return "'" + o.toString().replace("'", "''") + "'";
        } else  if (o instanceof Date) {
        		return String.valueOf(((Date)o).getTime());
        } else {
            return null;
        }
	}
	
	/**
	 * Null is tested on the value field, while rendering reads getValue(). DATE and TIME both
	 * render as epoch milliseconds; a type with no case here returns null.
	 */
	public String toSqlValue(Column column) {
		if (column.value == null) {
            return "NULL";
        } else {
        	switch (column.getType()) {
	    		case INTEGER:
	                return column.getValue().toString();
	    		case BOOLEAN:
	                return ((Boolean) column.getValue()).booleanValue() ? "1" : "0";
	    		case DOUBLE:
	                return column.getValue().toString();
	    		case STRING:
	                // single quotes are doubled so the value cannot end the literal
	                return "'" + column.getValue().toString().replace("'", "''") + "'";
	    		case DATE:
	    			if (column.getValue() != null) {
		                return String.valueOf(((Date)column.getValue()).getTime());
	    			}
	    		case TIME:
	    			if (column.getValue() != null) {
						return String.valueOf(((Date) column.getValue()).getTime());
	    			}
        	}
        	return null;
        }
	}
}
